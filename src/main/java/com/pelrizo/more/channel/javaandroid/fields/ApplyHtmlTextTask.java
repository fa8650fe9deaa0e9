/*
 * Runnable, queued by TextFieldBlock.setValue through runLater, that shows a text as HTML in the
 * block's view. In rich-text mode it clears the view and appends the parsed HTML. Otherwise it may
 * first cut the raw text to the field size, then sets the parsed result on the view, which it
 * treats as an AutoFitTextView.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.Html;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

class ApplyHtmlTextTask  implements Runnable{
    final TextFieldBlock owner;
    final TextView view;
    final String text;

    ApplyHtmlTextTask(TextFieldBlock owner, TextView view, String text) {
        this.owner = owner;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        if(this.owner.isRichText()) {
            this.view.setText("");
            if(!StringUtils.isEmpty(this.text)) {
                this.view.append(Html.fromHtml(this.text));
            }
        } else {
            String shownText = this.text;
            if(ValueUtils.toBoolean(this.owner.getProperty("limitLength"))) {
                // Ellipsizing is turned off so the only ellipsis is the one added below.
                this.view.setEllipsize(null);
                // The cut counts raw characters, markup included: with size 5, "abcdefgh" becomes
                // "abcde...".
                if(shownText.length() > this.owner.getSize()) {
                    shownText = shownText.subSequence(0, this.owner.getSize()) + "...";
                }
            }

            // The length handed to setMaxLength is that of the parsed text, so markup is not
            // counted there.
            CharSequence html = Html.fromHtml(shownText);
            ((AutoFitTextView)this.view).setMaxLength(html.length());
            this.view.setText(html);
        }

    }
}
