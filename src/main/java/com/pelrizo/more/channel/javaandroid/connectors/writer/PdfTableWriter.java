/*
 * Draws tabular rows, section headings and bitmaps into a PDF with iText, painting straight onto
 * page content streams. Drawing uses a top-down cursor: cursorY grows downward, and each drawing
 * call flips it against the page height. The document is created by the first write or by close.
 * Rows are buffered until rowsPerBatch arrive, or until a flush is forced, so that
 * computeColumnWidths can size columns from a sample; after that, rows are drawn at once.
 * writeTitleSection starts a nested section whose outer header and widths are saved and later
 * restored by endSection. close draws any leftover rows and the closing accent line, then closes
 * the document.
 */
package com.pelrizo.more.channel.javaandroid.connectors.writer;

import android.graphics.Bitmap;

import com.lowagie.text.Phrase;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.BaseFont;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class PdfTableWriter extends ExporterBase {
	/**
	 * Page rectangle in points, set to A4 by initStyles and rotated in openDocument only when
	 * orientation is 0.
	 */
	private Rectangle pageSize; 

	// rows
	private Sequence pendingRows = new ArrayList();
	/**
	 * Width of each column as a Float, summing to about the usable row width. An empty list means
	 * the widths are not computed yet, which the write methods check before drawing.
	 */
	private Sequence columnWidths = new ArrayList();
	private boolean firstSection = true;
	/**
	 * Header row and widths of the enclosing table, stored by writeTitleSection and put back by
	 * endSection or by the next section heading.
	 */
	private Sequence savedRows = new ArrayList();
	private Sequence savedColumnWidths = new ArrayList();
	/**
	 * Rows held back until the table is flushed; each entry is itself a Sequence of String cells.
	 */
	private Sequence bufferedRows = new ArrayList();
	/**
	 * Count of drawn rows, header rows included; its parity picks the zebra fill.
	 */
	private int rowCount;

	// styling
	private PdfWriter pdfWriter;
	private BaseFont regularFont;
	private BaseFont headerFont;
	private BaseFont labelFont;
	private BaseFont labelBoldFont;
	private CMYKColor bodyTextColor;
	private CMYKColor labelTextColor;
	private CMYKColor headerColor;
	private CMYKColor firstRowTextColor;

	private CMYKColor lineColor;
	private CMYKColor oddRowColor;
	private CMYKColor evenRowColor;
	private CMYKColor accentColor;

	private int bodyFontSize;
	private int headerFontSize;
	private int labelFontSize;
	private int labelBoldFontSize;

	private int leftMargin;
	private int bottomMargin;

	// Info about the current page
	private float cursorY;
	/**
	 * cursorY is measured from the page top, so it grows downward; cursorX goes back to leftMargin
	 * after each row.
	 */
	private float cursorX;

	/**
	 * When true and no header is drawn, buffered rows go to drawNumericRow. writeIfPresent sets
	 * it; writeRows and writeData clear it.
	 */
	private boolean firstColumnFixed;
	private Document document;

	// section
	private boolean sectionPending;
	private BaseFont sectionFont;
	private int sectionFontSize;
	private CMYKColor sectionColor;
	/**
	 * Set just before openDocument, so the lazy open in each public entry point runs once.
	 */
	private boolean documentOpened;
	/**
	 * Only 0 rotates the page, and every shown caller sets 1 before opening.
	 */
	private int orientation;
	/**
	 * False while rows are being buffered for width sizing. Once true, incoming rows are drawn at
	 * once with the current widths.
	 */
	private boolean tableFlushed;

	private File file;
	private PdfContentByte contentStream;
	/**
	 * Number of rows that writeData, writeIfPresent and writeSafely collect before column widths
	 * are computed from them.
	 */
	private static int rowsPerBatch = 10;

	/**
	 * Gap in points, used as cell padding, as the gutter between cells and as spacing after
	 * headings.
	 */
	private static float paragraphGap = 5;

	public PdfTableWriter() {
		this.pendingRows = new ArrayList();
		this.rowCount = 0;
		this.documentOpened = false;
		this.tableFlushed = false;
	}

	/**
	 * Starts a new page at the margins, draws the document title when it is not empty, then
	 * repeats the current header row through writeSafely. The title's baseline sits one gap above
	 * the advanced cursor. The cursor then moves again by the height measured at body size, so the
	 * next row clears the heading.
	 */
	private void writeHeader() {
		document.newPage();
		document.setPageSize(pageSize);
		document.setMargins(leftMargin, leftMargin,
				bottomMargin, bottomMargin);
		cursorY = bottomMargin;
		cursorX = leftMargin;

		if (this.title.length() > 0) {
			cursorY += (int) ((this.measureTextWidth(this.title, headerFont,
					headerFontSize) + paragraphGap));
			this.drawText(this.title, cursorX + paragraphGap, cursorY
					- paragraphGap, headerFontSize, headerFont, headerColor,
					pageSize);
			cursorY += (int) ((this.measureTextWidth(this.title, headerFont,
					bodyFontSize) + paragraphGap));
		}

		// The header is drawn only if the table is already flushed; before that, writeSafely just
		// keeps the header for the batch.
		if (this.pendingRows != null && this.pendingRows.count() > 0) {
			try {
				this.writeSafely(this.pendingRows);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws a 2-point accent line under the last row, from cursorX to leftMargin plus the summed
	 * column widths. With no widths the line has zero length.
	 */
	private void drawSeparator() {
		float rowWidth = leftMargin;
		if (this.columnWidths != null)
			for (int i = 0; i < this.columnWidths.count(); i++)
				rowWidth += (float) columnWidths.get(i);

		this.drawLine(cursorX, cursorY, rowWidth, cursorY, this.pageSize,
				accentColor, 2);
	}

	/**
	 * Closes the current page with the accent line before writeHeader starts the next one, so
	 * every page break is marked.
	 */
	private void startNewPage() {
		// dividing line
		drawSeparator();

		writeHeader();
	}

	/**
	 * Loads fonts and sets sizes, colours, margins and the A4 page size. A sheetName of "cn"
	 * selects MHei-Medium with UniCNS-UCS2-H encoding for all five font roles; any other value
	 * selects the built-in Helvetica family with Cp1252. If a font fails to load, the stack trace
	 * is printed and every assignment after the failing call is skipped.
	 */
	private void initStyles() {
		try {
			if ("cn".equals(this.sheetName)) {
				this.headerFont = BaseFont.createFont("MHei-Medium",
						"UniCNS-UCS2-H", false);
				this.sectionFont = BaseFont.createFont(
						"MHei-Medium", "UniCNS-UCS2-H", false);
				this.regularFont = BaseFont.createFont(
						"MHei-Medium", "UniCNS-UCS2-H", false);
				this.labelBoldFont = BaseFont.createFont("MHei-Medium",
						"UniCNS-UCS2-H", false);
				this.labelFont = BaseFont.createFont("MHei-Medium",
						"UniCNS-UCS2-H", false);
			} else {
				this.headerFont = BaseFont.createFont(
						"Helvetica-Bold", "Cp1252", false);
				this.sectionFont = BaseFont.createFont(
						"Helvetica-Bold", "Cp1252", false);
				this.regularFont = BaseFont.createFont(
						"Helvetica", "Cp1252", false);
				this.labelBoldFont = BaseFont.createFont(
						"Helvetica-Bold", "Cp1252", false);
				this.labelFont = BaseFont.createFont(
						"Helvetica", "Cp1252", false);
			}

			this.headerFontSize = 30;
			this.headerColor = this.rgbToCmyk(102, 102, 102);

			this.sectionFontSize = 20;
			this.sectionColor = this.rgbToCmyk(102, 102, 102);

			this.bodyFontSize = 13;
			// Body text is white because it is drawn only by drawHeaderRow, on the grey lineColor
			// fill.
			this.bodyTextColor = this.rgbToCmyk(255, 255, 255);

			this.lineColor = this.rgbToCmyk(102, 102, 102);

			this.labelFontSize = 11;
			this.labelTextColor = this.rgbToCmyk(0, 0, 0);

			this.labelBoldFontSize = 11;
			this.firstRowTextColor = this.rgbToCmyk(255, 255, 255);

			this.oddRowColor = this.rgbToCmyk(255, 255, 255);
			this.evenRowColor = this.rgbToCmyk(237, 237, 237);

			this.accentColor = this.rgbToCmyk(232, 86, 28);

			this.leftMargin = 20;
			this.bottomMargin = 20;
			pageSize = PageSize.A4;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the iText document on the configured page size, sets its metadata, and binds a
	 * PdfWriter to a stream on the file passed to open. Styles must load first because the page
	 * size comes from initStyles. Exceptions are printed, and pdfWriter stays unset if getInstance
	 * fails.
	 */
	private void openDocument() {
		this.initStyles();

		// orientation 0 rotates the page
		if (this.orientation == 0) {
			this.pageSize = this.pageSize.rotate();
		}
		this.document = new Document(this.pageSize);
		this.document.addTitle(this.title);
		this.document.addCreator("");

		try {
			this.pdfWriter = PdfWriter.getInstance(this.document, new FileOutputStream(
					this.file));
			this.document.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes columns from the header row and the buffered sample. The column count comes from the
	 * header when there is one, otherwise from the first buffered row; with neither, an empty list
	 * is returned. Each column's desired width is its widest text plus padding. These widths are
	 * then scaled or trimmed to fill rowWidth, the page width minus both margins (555 on unrotated
	 * A4).
	 */
	private Sequence computeColumnWidths() {
		float desiredWidth = 0;
		int columnsCount = 0;
		Sequence desiredWidths = new ArrayList();
		Sequence computedColumnWidths = new ArrayList();
		float rowWidth = pageSize.getWidth() - 2 * this.leftMargin;

		if (this.bufferedRows != null && this.bufferedRows.count() > 0) {
			// Equal share of the usable width, used below as the cap for columns that overflow.
			desiredWidth = rowWidth / ((Sequence) this.bufferedRows.get(0)).count();
			columnsCount = ((Sequence) this.bufferedRows.get(0)).count();
			if (this.pendingRows.count() > 0){
				columnsCount = this.pendingRows.count();
			}
		} else if (pendingRows != null && pendingRows.count() > 0) {
			desiredWidth = rowWidth / pendingRows.count();
			columnsCount = pendingRows.count();
		} else {
			return computedColumnWidths;
		}

		for (int i = 0; i < columnsCount; i++) {
			desiredWidths.add(computeColumnWidth(i));
		}

		float neededWidth = this.sumWidths(desiredWidths);

		// Sums up to the full page width take the scaling branches; larger sums are trimmed in the
		// else branch.
		if (neededWidth <= pageSize.getWidth()) {
			// This layout is used only for exactly two columns. The second
			// column gets exactly rowWidth minus the first. For example, 555 - 120 = 435.
			if (this.firstColumnFixed && desiredWidths.count() == 2) {
				float firstDesiredWidth = (float) desiredWidths.get(0);
				float desiredWidth2 = (float) desiredWidths.get(1);

				float firstWidth = firstDesiredWidth;
				float secondWidth = rowWidth - firstWidth;
				float resizeRatio = secondWidth / desiredWidth2;
				float resizedSecondWidth = desiredWidth2 * resizeRatio;

				computedColumnWidths.add(firstWidth);
				computedColumnWidths.add(resizedSecondWidth);
			} else {
				// Scales every column by the same factor so the widths fill rowWidth. For example,
				// desired widths 100 and 200 give a ratio of 555 / 300 = 1.85, so 185 and 370.
				float ratio = rowWidth / neededWidth;
				for (int i = 0; i < desiredWidths.count(); i++) {
					float computedWidth = (float) desiredWidths.get(i) * ratio;
					computedColumnWidths.add(computedWidth);
				}
			}
		} else {
			// Trims the first over-wide column to the equal share. If the total then fits, that
			// column takes back the slack; otherwise the next over-wide column is trimmed. Example
			// with 555 usable and three columns (share 185): desired 500, 50, 60; column 0 becomes
			// 185, the total is 295, so it is set to 555 - 295 + 185 = 445, giving 445, 50, 60.
			for (int i = 0; i < desiredWidths.count(); i++) {
				float avgWidth = (float) desiredWidths.get(i);

				if (avgWidth > desiredWidth) {

					desiredWidths.set(i, desiredWidth);

					neededWidth = this.sumWidths(desiredWidths);
					if (neededWidth > rowWidth)
						continue;

					desiredWidths.set(i, rowWidth - neededWidth + desiredWidth);
					break;
				}
			}

			// If no trim brings the total within rowWidth, the trimmed widths are kept as they
			// are.
			computedColumnWidths = desiredWidths;
		}
		return computedColumnWidths;
	}

	/**
	 * Fixes column widths from the current header and buffer, draws the header first, then every
	 * buffered row, and empties the buffer. Drawing a header clears firstColumnFixed, so after a
	 * header the buffered rows always use drawTextRow. Without a header, rows from writeIfPresent
	 * use drawNumericRow.
	 */
	private void flushBufferedRows() {
		this.columnWidths = this.computeColumnWidths();
		if (this.pendingRows != null && this.pendingRows.count() > 0) {
			this.drawHeaderRow(this.pendingRows);
			this.firstColumnFixed = false;
		}

		for (int i = 0; i < this.bufferedRows.count(); i++) {
			Sequence bufferedRow = (Sequence) this.bufferedRows.get(i);
			if (this.firstColumnFixed) {
				this.drawNumericRow(bufferedRow);
			} else {
				this.drawTextRow(bufferedRow);
			}
		}
		this.bufferedRows.clear();
	}
	
	/**
	 * Lays out text with iText ColumnText in a column from textX to textX + maxWidth that spans
	 * the full page height, starting at the top-down y textY. Returns the top-down y just below
	 * the last line plus paragraphGap, so callers subtract cursorY to get the height the text
	 * used. Returns -1 if layout throws.
	 */
	private float drawWrappedText(String text, float textX, float textY,
			float maxWidth, int fontSize, BaseFont font, CMYKColor color,
			Rectangle pageSize, int alignmemt) {

		float itextY = -1;
		try {
			this.contentStream = this.pdfWriter.getDirectContent();

			ColumnText ct = new ColumnText(contentStream);
			Font fnt = new Font(font, fontSize, Font.NORMAL, color);
			Phrase myText = new Phrase(this.toUtf8(text), fnt);
			float[] left = {textX, pageSize.getHeight(), textX, 0};
			float[] right = {textX + maxWidth, pageSize.getHeight(), textX + maxWidth, 0};
			
			
			ct.setColumns(left, right);
			ct.setAlignment(alignmemt);
			// ColumnText uses PDF coordinates with the origin at the bottom, so the top-down y is
			// flipped against the page height.
			ct.setYLine(pageSize.getHeight() - textY);
			ct.addText(myText);
			ct.go();
			itextY = ct.getYLine() ;
			
			// Converts back to top-down and adds the gap. For example, page height 842 and a final
			// yLine of 700 give 842 - (700 - 5) = 147.
			itextY = pageSize.getHeight() - (itextY - paragraphGap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return itextY;
	}

	/**
	 * Returns twice the vertical extent of the text (ascent minus descent at the given size).
	 * Callers use this as a line or row height, not a width.
	 */
	private float measureTextWidth(String text, BaseFont font,
			int fontSize) {
		float boxSize2 = font.getAscentPoint(text, fontSize);
		float boxSize1 = font.getDescentPoint(text, fontSize);

		return (boxSize2 - boxSize1) * 2;
	}

	/**
	 * Strokes on the under-content layer so lines sit behind text. The y values are top-down and
	 * are flipped against the page height.
	 */
	private void drawLine(float startPointX, float startPointY, float endPointX,
			float endPointY, Rectangle pageSize, CMYKColor color, int lineWidth) {
		this.contentStream = this.pdfWriter.getDirectContentUnder();

		this.contentStream.setLineWidth(lineWidth);

		this.contentStream.setColorStroke(color);
		this.contentStream.setColorFill(color);

		this.contentStream.moveTo(startPointX, pageSize.getHeight()
				- startPointY);
		this.contentStream.lineTo(endPointX, pageSize.getHeight() - endPointY);
		this.contentStream.stroke();
	}

	/**
	 * Fills a cell background on the under-content layer, so it can be painted after the cell text
	 * and still appear behind it. The PDF rectangle is anchored at its lower-left corner, which is
	 * why cellY + cellHeight is flipped.
	 */
	private void fillRect(CMYKColor color, float cellX, float cellY,
			float cellWidth, float cellHeight, Rectangle pageSize) {

		this.contentStream = this.pdfWriter.getDirectContentUnder();
		this.contentStream.setColorStroke(CMYKColor.WHITE);
		this.contentStream.setColorFill(color);

		this.contentStream.rectangle(cellX, pageSize.getHeight()
				- (cellY + cellHeight), cellWidth, cellHeight);

		this.contentStream.fill();
	}

	/**
	 * Writes one unwrapped line with its baseline at the flipped textY; used for document and
	 * section titles.
	 */
	private void drawText(String text, float textX, float textY, int fontSize,
			BaseFont font, CMYKColor color, Rectangle pageSize) {
		try {
			this.contentStream = this.pdfWriter.getDirectContent();

			this.contentStream.beginText();
			this.contentStream.setColorStroke(color);
			this.contentStream.setColorFill(color);

			this.contentStream.setTextMatrix(textX, pageSize.getHeight() - textY);
			this.contentStream.setFontAndSize(font, fontSize);
			this.contentStream.showText(this.toUtf8(text));

			this.contentStream.endText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private float textWidth(String text, BaseFont font, int fontSize) {
		return font.getWidthPoint(text, fontSize);
	}

	/**
	 * True when a row of this height would reach the bottom margin. For example, on A4 portrait
	 * with the 20-point margin, any row bottom at or past 822.
	 */
	private boolean needsNewPage(float rowHeight) {
		return this.cursorY + rowHeight >= pageSize.getHeight()
				- this.bottomMargin;
	}

	/**
	 * Leaves a nested section. It draws the section's buffered rows if they are still unflushed,
	 * adds a gap, and restores the enclosing table's header and widths saved by writeTitleSection.
	 * tableFlushed is left true, so later rows are drawn at once with the restored widths.
	 */
	private void endSection() {
		if (!this.tableFlushed) {
			this.flushBufferedRows();
		}
		this.cursorY += this.paragraphGap;
		this.sectionPending = false;
		this.tableFlushed = true;
		this.pendingRows = new ArrayList(this.savedRows);
		this.columnWidths = new ArrayList(this.savedColumnWidths);
	}

	/**
	 * Returns the widest text of one column across the header and all buffered rows. Each cell is
	 * measured in the regular body font plus padding on both sides (2 x 5 = 10 points). Null cells
	 * count as empty, giving 10 points.
	 */
	private float computeColumnWidth(int column) {
		int columnCount = 0;
		float eqColumnWidth = 0;

		int bufferedCount = this.bufferedRows.count();
		columnCount = bufferedCount;

		if (columnCount > 0) {
			columnCount = ((Sequence) this.bufferedRows.get(0)).count();
		} else {
			if (this.pendingRows != null && this.pendingRows.count() > 0) {
				columnCount = this.pendingRows.count();
			} else {
				columnCount = 0;
			}
		}

		// Equal share, used only as a fallback when a measured width comes out as zero.
		eqColumnWidth = (pageSize.getWidth() - 2 * this.leftMargin)
				/ columnCount;

		float computedColumnWidth = 0;
		if (this.pendingRows != null && this.pendingRows.count() > 0) {
			computedColumnWidth = this.textWidth((String) this.pendingRows
					.get(column), this.regularFont, this.bodyFontSize)
					+ (this.paragraphGap * 2);
		}

		for (int x = 0; x < bufferedCount; x++) {
			String cellText = (String) ((Sequence) this.bufferedRows
					.get(x)).get(column);
			if (cellText == null)
				cellText = "";

			float lineWidth = textWidth(cellText, this.regularFont,
					this.bodyFontSize) + (this.paragraphGap * 2);
			if (lineWidth == 0) {
				lineWidth = eqColumnWidth;
			}

			computedColumnWidth = Math.max(computedColumnWidth, lineWidth);
		}

		return computedColumnWidth;
	}

	/**
	 * Draws a header row. The text goes first because the wrapped height is known only after
	 * layout; the grey backgrounds follow under it. Row height starts at the single-line estimate
	 * and grows to the tallest wrapped cell. Any page break is taken before drawing, based on that
	 * estimate.
	 */
	private void drawHeaderRow(Sequence row) {
		if (row != null) {
			float rowHeight = measureMaxWidth(row, this.regularFont,
					this.bodyFontSize);

			if (this.needsNewPage(rowHeight))
				startNewPage();

			// calculating the max height
			for (int colIndex = 0; colIndex < row.count(); colIndex++) {
				String cellText = (String) row.get(colIndex);

				int alignmemt = 0;
				float cellWidth = ((Float) this.columnWidths.get(colIndex))
						.floatValue();

				// Text wraps inside the cell minus padding on both sides and 5 more points. For
				// example, a 185-point column wraps at 185 - 10 - 5 = 170.
				float maxWidth = (cellWidth - (this.paragraphGap * 2)) - 5;
				rowHeight = Math.max(drawWrappedText(cellText, cursorX
						+ this.paragraphGap, cursorY, maxWidth,
						this.bodyFontSize, this.regularFont,
						this.bodyTextColor, pageSize, alignmemt)
						- cursorY, rowHeight);

				cursorX += cellWidth;
			}
			cursorX = leftMargin;

			for (int colIndex = 0; colIndex < columnWidths.count(); colIndex++) {
				float cellWidth = ((Float) this.columnWidths.get(colIndex))
						.floatValue();
				// Every column except the last is narrowed by the gap so a white gutter shows
				// between cells, while cursorX still advances by the full width.
				if (colIndex < columnWidths.count() - 1) {
					cellWidth -= paragraphGap;
				}
				this.fillRect(lineColor, cursorX, cursorY, cellWidth,
						rowHeight, pageSize);

				cursorX += ((Float) columnWidths.get(colIndex)).floatValue();
			}

			cursorX = leftMargin;
			cursorY += rowHeight;
			rowCount++;
		}
	}

	/**
	 * Encodes the text to UTF-8 bytes and decodes them with the platform default charset. Returns
	 * empty text if UTF-8 is unsupported.
	 */
	private String toUtf8(String text) {
		try {
			byte[] bytessource = text.getBytes("UTF-8");
			return new String(bytessource);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Converts 0 to 255 RGB values into an iText CMYKColor with 0 to 255 components, using
	 * toCmykArray.
	 */
	public static CMYKColor rgbToCmyk(int r, int g, int b) {
		int[] cmyk = toCmykArray(r, g, b);
		return new CMYKColor(cmyk[0], cmyk[1], cmyk[2], cmyk[3]);
	}

	/**
	 * Draws a data row in the label font, left aligned, over a zebra fill chosen by rowCount
	 * parity: even counts get light grey, odd counts get white. Height and page-break handling
	 * match drawHeaderRow.
	 */
	private void drawTextRow(Sequence row) {
		if (row != null) {
			float rowHeight = measureMaxWidth(row, this.labelFont,
					this.labelFontSize);

			if (this.needsNewPage(rowHeight))
				startNewPage();

			CMYKColor rowColor;
			if (this.rowCount % 2 == 0) {
				rowColor = this.evenRowColor;
			} else {
				rowColor = this.oddRowColor;
			}

			// calculating the max height
			for (int colIndex = 0; colIndex < row.count(); colIndex++) {
				String cellText = (String) row.get(colIndex);

				int alignmemt = 0;
				float cellWidth = ((Float) this.columnWidths.get(colIndex))
						.floatValue();

				float maxWidth = (cellWidth - (this.paragraphGap * 2)) - 5;
				rowHeight = Math.max(drawWrappedText(cellText, cursorX
						+ this.paragraphGap, cursorY, maxWidth,
						this.labelFontSize, this.labelFont,
						this.labelTextColor, pageSize, alignmemt)
						- cursorY, rowHeight);

				cursorX += cellWidth;
			}
			cursorX = leftMargin;

			for (int colIndex = 0; colIndex < this.columnWidths.count(); colIndex++) {
				float cellWidth = ((Float) this.columnWidths.get(colIndex))
						.floatValue();
				if (colIndex < row.count() - 1) {
					cellWidth -= paragraphGap;
				}
				this.fillRect(rowColor, this.cursorX, this.cursorY, cellWidth,
						rowHeight, this.pageSize);

				this.cursorX += ((Float) columnWidths.get(colIndex))
						.floatValue();
			}

			this.cursorX = leftMargin;
			this.cursorY += rowHeight;
			this.rowCount++;
		}
	}

	/**
	 * Draws a row whose first cell is a bold label and whose other cells are plain values. The
	 * first cell uses alignment 2, iText's right alignment, in white text. The other cells are
	 * left-aligned black text. Every column except the last gets the grey fill; only the last
	 * column follows the zebra colours.
	 */
	private void drawNumericRow(Sequence row) {
		if (row != null) {
			float rowHeight = measureMaxWidth(row, this.labelBoldFont,
					this.labelBoldFontSize);

			if (this.needsNewPage(rowHeight))
				startNewPage();

			// calculating the max height
			CMYKColor textColor;
			BaseFont cellFont;
			int alignmemt;
			int fontSize;
			boolean newRow = true;
			for (int colIndex = 0; colIndex < row.count(); colIndex++) {
				String cellText = (String) row.get(colIndex);
				if (cellText == null) {
					cellText = "";
				}

				float cellWidth = (float) this.columnWidths.get(colIndex);
				if (newRow) {
					alignmemt = 2;
					textColor = this.firstRowTextColor;
					cellFont = this.labelBoldFont;
					fontSize = this.labelBoldFontSize;
					newRow = false;
				} else {
					alignmemt = 0;
					textColor = this.labelTextColor;
					cellFont = this.labelFont;
					fontSize = this.labelFontSize;
				}

				float maxWidth = (cellWidth - (this.paragraphGap * 2)) - 5;
				rowHeight = Math.max(drawWrappedText(cellText, this.cursorX
						+ this.paragraphGap, this.cursorY, maxWidth, fontSize,
						cellFont, textColor, pageSize, alignmemt)
						- cursorY, rowHeight);

				cursorX += cellWidth;
			}
			cursorX = leftMargin;

			CMYKColor rowColor;
			for (int colIndex = 0; colIndex < columnWidths.count(); colIndex++) {
				float cellWidth = ((Float) this.columnWidths.get(colIndex))
						.floatValue();
				if (colIndex < columnWidths.count() - 1) {
					cellWidth -= paragraphGap;
					rowColor = this.lineColor;
				} else { // the last column
					if (this.rowCount % 2 == 0) {
						rowColor = this.evenRowColor;
					} else {
						rowColor = this.oddRowColor;
					}
				}

				this.fillRect(rowColor, cursorX, cursorY, cellWidth, rowHeight,
						pageSize);

				cursorX += ((Float) columnWidths.get(colIndex)).floatValue();
			}

			cursorX = leftMargin;
			cursorY += rowHeight;
			rowCount++;
		}
	}

	/**
	 * Black is the smallest of the three inverted channels. c, m and y are the remaining inverted
	 * channels rescaled by 255 / (255 - k) with integer division. Example for (232, 86, 28):
	 * inverted 23, 169, 227, so k = 23 and the divisor is 232; c = 0, m = 146 x 255 / 232 = 160, y
	 * = 204 x 255 / 232 = 224.
	 */
	public static int[] toCmykArray(int r, int g, int b) {
		int k = Math.min(Math.min(255 - r, 255 - g), 255 - b);
		if (k != 255) {
			int kRatio = (255 - k);
			// scaled to 0..255 like the black component
			int c = (255 - r - k) * 255 / kRatio;
			int m = (255 - g - k) * 255 / kRatio;
			int y = (255 - b - k) * 255 / kRatio;
			return new int[] { c, m, y, k };
		} else {
			// k is 255 only for (0, 0, 0), where the divisor would be zero; this branch returns
			// 255 for all four components.
			int red = 255 - r;
			int green = 255 - g;
			int blue = 255 - b;

			return new int[] { red, green, blue, k };
		}
	}

	/**
	 * Estimates a row's single-line height. The height measured for "(" is the floor, raised to
	 * the tallest cell's measured height, with each cell capped at 400 points. Null cells count as
	 * empty.
	 */
	private float measureMaxWidth(Sequence row, BaseFont font, int fontSize) {
		float maxHeight = 0;

		if (row != null) {
			maxHeight = this.measureTextWidth("(", font, fontSize);
			for (int colIndex = 0; colIndex < row.count(); colIndex++) {
				String cellText = (String) row.get(colIndex);
				if (cellText == null)
					cellText = "";

				maxHeight = Math.max(Math.min(this.measureTextWidth(cellText,
						font, fontSize), 400), maxHeight);
			}
		}

		return maxHeight;
	}

	/**
	 * Adds up Float widths; a null sequence sums to 0.
	 */
	private float sumWidths(Sequence row) {
		float n = 0;
		if (row != null) {
			for (int i = 0; i < row.count(); i++) {
				n = n + ((float) row.get(i));
			}
		}

		return n;
	}

	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public String getMimeType() {
		return "application/pdf";
	}

	@Override
	public String getExtension() {
		return "pdf";
	}

	@Override
	public void close() {
		// Nothing was written: the document is still opened, so the file holds a valid PDF.
		if (!this.documentOpened) {
			this.documentOpened = true;
			this.orientation = 1;
			this.openDocument();
			this.writeHeader();
		}
		// Draws rows from a batch that never reached rowsPerBatch.
		if (this.bufferedRows.count() > 0) {
			this.flushBufferedRows();
		}
		// The document ends with the same accent line that closes each page.
		this.drawSeparator();
		document.close();
	}

	/**
	 * Draws text rows. While the table is unflushed, the first row becomes the whole sample: it is
	 * buffered and flushed at once, so the widths come from it and the current header. Later rows
	 * are drawn immediately.
	 */
	@Override
	public void writeRows(Sequence rows) {
		if (rows != null) {
			if (!this.documentOpened) {
				this.documentOpened = true;
				this.orientation = 1;
				this.openDocument();
				this.writeHeader();
			}

			this.firstColumnFixed = false;

			if (!this.tableFlushed) {
				this.bufferedRows.add(rows);
				this.tableFlushed = true;
				this.flushBufferedRows();
				return;
			}

			// Widths can be empty after a new section heading, so they are computed from the
			// header before drawing.
			if (this.columnWidths.count() == 0)
				this.columnWidths = this.computeColumnWidths();

			this.drawTextRow(rows);
		}
	}

	/**
	 * Works like writeRows but keeps buffering until rowsPerBatch (10) rows arrive, so the widths
	 * reflect a larger sample. A batch short of 10 waits for setBitmap, a section change or close.
	 */
	@Override
	public void writeData(Sequence rows) {
		if (rows != null) {
			// open doc
			if (!this.documentOpened) {
				this.documentOpened = true;
				this.orientation = 1;
				this.openDocument();
				this.writeHeader();
			}

			this.firstColumnFixed = false;

			if (!this.tableFlushed) {
				this.bufferedRows.add(rows);
				if (this.bufferedRows.count() == PdfTableWriter.rowsPerBatch) {
					this.tableFlushed = true;
					this.flushBufferedRows();
				}
				return;
			}

			if (this.columnWidths.count() == 0)
				this.columnWidths = this.computeColumnWidths();

			this.drawTextRow(rows);
		}
	}

	/**
	 * Buffers label/value rows and draws them with drawNumericRow. It first ends any pending
	 * nested section, restoring the enclosing table's header and widths, so these rows go back to
	 * the outer table's layout.
	 */
	@Override
	public void writeIfPresent(Sequence rows) {

		if (rows != null) {
			// open doc
			if (!this.documentOpened) {
				this.documentOpened = true;
				this.orientation = 1;
				this.openDocument();
				this.writeHeader();
			}

			this.firstColumnFixed = true;

			if (this.sectionPending)
				this.endSection();

			if (!this.tableFlushed) {
				this.bufferedRows.add(rows);
				if (this.bufferedRows.count() == PdfTableWriter.rowsPerBatch) {
					this.tableFlushed = true;
					this.flushBufferedRows();
				}
				return;
			}

			if (this.columnWidths.count() == 0)
				this.columnWidths = this.computeColumnWidths();

			this.drawNumericRow(rows);
		}
	}

	/**
	 * Places a bitmap below the current content at the usable page width. Buffered rows are drawn
	 * and any open section is closed first, so the image follows them.
	 */
	@Override
	public void setBitmap(Bitmap pBitmap) {
		if (!this.documentOpened) {
			this.documentOpened = true;
			this.orientation = 1;
			this.openDocument();
			this.writeHeader();
		}

		if (!this.tableFlushed && this.bufferedRows.count() > 0) {
			this.tableFlushed = true;
			this.flushBufferedRows();
		}

		if (this.sectionPending) {
			// tableFlushed is set first so endSection does not flush the rows again.
			this.tableFlushed = true;
			this.endSection();
		}

		this.contentStream = this.pdfWriter.getDirectContent();
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			Image image = Image.getInstance(byteArray);

			// scale image to fit in the document
			float desiredWidth = image.getWidth();
			float documentWidth = PageSize.A4.getWidth() - 20 - 20;

			float scale = desiredWidth / documentWidth;
			desiredWidth = desiredWidth / scale;

			float desiredHeight = image.getHeight();
			desiredHeight = desiredHeight / scale;

			image.scaleAbsoluteWidth(desiredWidth);
			image.scaleAbsoluteHeight(desiredHeight);

			float imageHeight = image.getScaledHeight()
					+ PdfTableWriter.paragraphGap * 2;
			// The check uses the full A4 height. The cursor moves down before placement because
			// setAbsolutePosition takes the image's lower-left corner.
			if (imageHeight + this.cursorY > PageSize.A4.getHeight())
				this.startNewPage();

			this.cursorY += imageHeight;

			image.setAbsolutePosition(this.cursorX, PageSize.A4.getHeight()
					- this.cursorY);
			contentStream.addImage(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only records the target file. The PDF is created by the first write, setBitmap,
	 * writeTitleSection or close.
	 */
	@Override
	public void open(File file) {
		this.file = file;
	}

	/**
	 * Sets the header row for the current table. Once the table is flushed, the header is drawn at
	 * once. Before that it is only kept, so flushBufferedRows draws it above the batch; a full
	 * batch is flushed here. writeHeader calls this with the same row to repeat the header on a
	 * new page.
	 */
	@Override
	public void writeSafely(Sequence rows) {
		
		if (rows == null) return;

		if (!this.documentOpened) {
			this.documentOpened = true;
			this.orientation = 1;
			this.openDocument();
			this.writeHeader();
		}

		this.pendingRows = rows;

		if (this.tableFlushed) {

			if (this.columnWidths.count() == 0)
				this.columnWidths = this.computeColumnWidths();
			this.drawHeaderRow(rows);
		} else {
			if (this.bufferedRows.count() == PdfTableWriter.rowsPerBatch) {
				this.tableFlushed = true;
				this.flushBufferedRows();
			}
		}
	}

	/**
	 * Starts a titled section; the first call only draws the heading. Opening a nested section
	 * while the current table has rows flushes that table and saves its header and widths. Calling
	 * again while a section is open flushes that section's table and restores the saved outer
	 * state before saving it again. In both cases with rows, tableFlushed becomes false so the new
	 * section buffers again. The header and widths are then cleared so the section's table is
	 * sized from scratch.
	 */
	@Override
	public void writeTitleSection(String title) {
		if (!this.documentOpened) {
			this.documentOpened = true;
			this.orientation = 1;
			this.openDocument();
			this.writeHeader();
		}

		if (!this.firstSection) {
			if (this.sectionPending) {
				if ((this.bufferedRows.count() > 0 || this.pendingRows.count() > 0)) {

					if (!this.tableFlushed) {
						this.flushBufferedRows();
					}
					// reset
					this.tableFlushed = false;
					this.pendingRows = new ArrayList(this.savedRows);
					this.columnWidths = new ArrayList(this.savedColumnWidths);
				}
				this.savedRows = new ArrayList(pendingRows);
				this.savedColumnWidths = new ArrayList(columnWidths);
			} else {
				this.sectionPending = true;
				if ((this.bufferedRows.count() > 0 || this.pendingRows.count() > 0)) {
					if (this.tableFlushed) {
						// reset
						this.tableFlushed = false;
					} else {
						this.flushBufferedRows();
						this.tableFlushed = false;
					}

					this.savedRows = new ArrayList(pendingRows);
					this.savedColumnWidths = new ArrayList(columnWidths);
				}
			}
		}

		this.firstSection = false;
		this.pendingRows = new ArrayList();
		this.columnWidths = new ArrayList();

		// Heading layout follows writeHeader at section size: the baseline sits one gap above the
		// advanced cursor, then a second advance is measured at body size.
		this.cursorY += paragraphGap;

		if (title.length() > 0) {
			cursorY += (int) ((this.measureTextWidth(title, sectionFont,
					sectionFontSize) + paragraphGap));
			this.drawText(title, cursorX + paragraphGap, cursorY - paragraphGap,
					sectionFontSize, sectionFont, sectionColor, pageSize);
			cursorY += (int) ((this.measureTextWidth(title, sectionFont,
					bodyFontSize) + paragraphGap));
		}
	}
}
