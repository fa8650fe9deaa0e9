/*
 * Button that paints its own icon and up to two text lines over the normal background, either icon
 * above text (vertical) or icon beside text. setContent splits the text into lines and stores the
 * icon, onSizeChanged rescales the icon from the source bitmap, and onDraw picks drawVertical or
 * drawHorizontal. Minimum width and height live in this class's own fields, and square aspect
 * makes width follow height.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Botao com um icone e um texto
 */
public class IconTextButton extends Button {
	/**
	 * squareAspect only holds while vertical, since setVertical(false) clears it.
	 */
	protected boolean vertical = true;
	protected boolean squareAspect = false;

	private String[] textLines;
	private Bitmap icon;
	/**
	 * sourceIcon keeps the unscaled bitmap, so each resize scales from the original instead of an
	 * already scaled copy.
	 */
	private Bitmap sourceIcon;
	private int mMinWidth = 0;
	private int minHeight = 0;
	private int textColor = Color.DKGRAY;
	private int lastHeight = 0;
	protected Paint paint = new Paint();
	private int padding;

	public IconTextButton(Context context) {
		super(context);
		paint.setAntiAlias(true);
		padding = UiHelper.dpToPxInt(4, context);
	}

	// desenha vertical
	private void drawVertical(Canvas canvas) {

		// Padding becomes 3% of the height, e.g. 100 px high gives 3 px, and this value replaces
		// the constructor's 4 dp for later horizontal draws too.
		padding = (int) Math.round(this.getHeight() * 0.03);

		// desenha icone
		canvas.drawBitmap(icon, (this.getWidth() - icon.getWidth()) / 2,
				(this.getHeight() / 2) - icon.getHeight() - padding, paint);

		// desenha texto
		paint.setColor(getTextColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getTextSize());

		int lineToUse = 1;

		// decide que linha usar para verificar se cabe, coma base na maior linha
		if (textLines.length > 1) {
			lineToUse = textLines[0].length() > textLines[1].length() ? 0 : 1;
		} else
			lineToUse = 0;

		// verifica se cabe
		while (paint.measureText(textLines[lineToUse]) > this.getWidth())
			paint.setTextSize(paint.getTextSize() - 1);

		// offset do texto
		int offset = (int) ((this.getHeight() / 2) - ((paint.descent() + paint
				.ascent()) / 2) + (padding * 4));

		// desenha as linhas de texto
		for (int x = 0; x < textLines.length; x++) {
			// Align.CENTER makes width/2 the horizontal centre; the first baseline centres the
			// text at mid-height, then shifts down four paddings.
			canvas.drawText(textLines[x], this.getWidth() / 2, offset, paint);
			offset += (paint.getTextSize() * (x + 1)) + padding;
		}
	}

	// desenha horizontal
	private void drawHorizontal(Canvas canvas) {
		// define tamanho e cor do texto
		paint.setTextSize(getTextSize());
		paint.setColor(getTextColor());
		paint.setTextAlign(Paint.Align.LEFT);

		// desenha icone
		canvas.drawBitmap(icon, padding * 2, (getHeight() - icon.getHeight()) / 2, paint);

		// offset de coordenadas
		int offset = (padding * 4) + icon.getWidth();
		// encontra offset
		int ypos = (int) ((getHeight() - (paint.descent() + paint.ascent())) / 2
				- (paint.getTextSize() + padding) / 2f * (textLines.length - 1));

		// ypos starts so the block is centred: with two lines it sits half a step (text size plus
		// padding) above the single-line centre.
		for (int x = 0; x < textLines.length; x++) {
			float width = paint.measureText(textLines[x]);

			// The minimum width only grows, to the widest line plus the icon offset plus two
			// paddings; the setMinimumWidth override also requests a layout.
			setMinimumWidth((int) Math.max(getMinimumWidth(), width + offset + (padding * 2)));

			canvas.drawText(textLines[x], offset, ypos, paint);

			ypos += (paint.getTextSize() * (x + 1)) + padding;
		}

	}

	public void setContent(String text, Bitmap icon) {

		// The base Button text is emptied so only the painted lines show, while the full text
		// stays in the content description.
		setText("");
		setContentDescription(text);
		setSingleLine(false);
		String[] words = text.split(" ");
		textLines = new String[words.length > 1 ? 2 : 1];
		// reparte as palavras por no maximo duas linhas
		for (int x = 0; x < words.length; x++) {
			if (x == 0) {
				textLines[0] = words[x];
			} else {
				if (x < words.length - 1) {
					if (words[0].length() > words[x + 1].length()) {
						if (StringUtils.isEmpty(textLines[1]))
							textLines[1] = words[x] + " ";
						else
							textLines[1] += words[x] + " ";
					} else {
						textLines[0] += " " + words[x];
					}
				} else {
					if (StringUtils.isEmpty(textLines[1]))
						textLines[1] = words[x];
					else
						textLines[1] += words[x];
				}
			}
		}

		// Both fields get the raw bitmap; icon is swapped for a scaled copy on the next size
		// change.
		this.icon = icon;
		this.sourceIcon = icon;
	}

	/**
	 * These four overrides report minHeight and mMinWidth, so measuring uses the values stored by
	 * this class's setters, not the base view's.
	 */
	@Override
	public int getMinimumHeight() {
		return this.minHeight;
	}

	@Override
	public int getMinimumWidth() {
		return mMinWidth;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return this.minHeight;
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return mMinWidth;
	}

	public int getTextColor() {
		return this.textColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// In square mode a height change is noticed during draw; setWidth(0) then resolves to the
		// height through the setWidth override.
		if (this.squareAspect) {
			int newWidth = this.getHeight();
			if (newWidth != lastHeight) {
				lastHeight = newWidth;
				this.setWidth(0);
			}
		}

		// desenha o fundo
		super.onDraw(canvas);
		// Nothing custom is painted until setContent has supplied both the lines and the icon.
		if (textLines != null && icon != null) {
			if (this.vertical)
				drawVertical(canvas);
			else
				drawHorizontal(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sourceIcon != null) {
			// The icon height is a third of the view height when vertical, or height/1.7
			// otherwise; e.g. h=120 gives 40 or 70 px.
			if (vertical)
				icon = UiHelper.scaleBitmap(sourceIcon, 0, h / 3);
			else
				icon = UiHelper.scaleBitmap(sourceIcon, 0, (int) (h / 1.7));
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setHeight(int height) {
		// Height is raised to at least minHeight, and square mode then copies the final height
		// into the width.
		height = Math.max(height, minHeight);
		super.setHeight(height);
		if (this.squareAspect)
			this.setWidth(this.getHeight());
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		// Stored only here, for the getters above; requestLayout makes the new minimum take
		// effect.
		this.minHeight = minHeight;
		this.requestLayout();
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		mMinWidth = minWidth;
		requestLayout();
	}

	public void setSquareAspect(boolean squareAspect) {
		this.squareAspect = squareAspect;
		// Square mode drops the minimum width so the width can follow the height alone.
		if (this.squareAspect)
			this.setMinimumWidth(0);
	}

	@Override
	public void setTextColor(int color) {
		// Used only by the custom paint; super.setTextColor is not called.
		this.textColor = color;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
		if (!this.vertical)
			squareAspect = false;
	}

	@Override
	public void setWidth(int width) {
		// In square mode the requested width is replaced by the height, and then raised to
		// mMinWidth.
		if (this.squareAspect)
			width = this.getHeight();

		width = Math.max(width, mMinWidth);
		super.setWidth(width);
	}
}
