/*
 * AutoFitTextView that turns entity references in its text into clickable spans and reports clicks
 * to an EntityActionListener. linkifyEntities links each record name that follows its entity name
 * and a space. EntityClickableSpan sets linkClicked during the click. dispatchTouchEvent reads and
 * resets that flag, so an up event outside any link is reported as not consumed and parents can
 * handle it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

public class LinkTextView extends AutoFitTextView {

    EntityActionListener actionListener;

    boolean linkClicked = false;

    public LinkTextView(Context context) {
        super(context);
    }

    public void linkifyEntities(String text, Sequence entities) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        spannable.append(text);

        for (int entityIndex = 0 ; entityIndex < entities.count() ; entityIndex ++) {
            Dictionary2 entityEntry = (Dictionary2) entities.get(entityIndex);
            if(entityEntry == null)
                continue;
            String entityName = (String) entityEntry.get(EntityKeys.ENTITY_NAME_KEY);
            String recordName = (String) entityEntry.get(EntityKeys.RECORD_NAME_KEY);
            String entityRecordLine = entityName + " " + recordName;
            // Only the first occurrence of "entityName recordName" is linked. An entry whose pair
            // is missing from the text is skipped.
            int entityIndexText = text.indexOf(entityRecordLine, 0);
            if(entityIndexText == -1)
                continue;
            // Skips the entity name and the space so only the record name is clickable. For
            // example, "Order 42" found at index 5 gives a span from 11 to 13.
            entityIndexText += entityName.length() + 1;
            spannable.setSpan(new EntityClickableSpan(this, entityEntry), entityIndexText, entityIndexText + recordName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(spannable);

        // LinkMovementMethod is needed for touches to reach the ClickableSpan clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consumeEvent = super.dispatchTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP && !linkClicked) {//An up event outside a link is not consumed
            consumeEvent = false;
        }
        // Reset after every event so a click flag never carries over into the next gesture.
        linkClicked = false;
        return consumeEvent;
    }

    public void setOnActionPressedListener(EntityActionListener pEntityActionListener) {
        actionListener = pEntityActionListener;
    }
}
