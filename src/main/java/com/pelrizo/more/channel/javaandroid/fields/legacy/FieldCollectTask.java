/*
 * Checks every field reachable from a root field control and, if all pass, collects their values
 * and closes the popup. A queue walks containers breadth-first: fields marked always-valid are
 * queued and later walked as containers, while each other field is updated and validated with one
 * evaluator built from the owner's page. A valid field that has a codeField property writes its
 * value into the shared dictionary under that key. The first invalid field ends the walk, so the
 * callback is never called and the popup stays open.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

class FieldCollectTask implements Runnable {

    final SearchableListField owner;

    final FieldControl root;

    final Dictionary2 values;

    final Consumer callback;

    FieldCollectTask(SearchableListField owner, FieldControl root, Dictionary2 values, Consumer callback) {
        this.owner = owner;
        this.root = root;
        this.values = values;
        this.callback = callback;
    }

    @Override
    public void run() {
        FormulaEvaluator fe = owner.getPage().createEvaluator();

        // breadth-first walk over nested field containers
        ObjectQueue q = new ObjectQueue();
        q.enqueue(root);

        while (q.count() > 0) {
            FieldControl c = (FieldControl) q.dequeue();
            Sequence fields = c.getFields();
            for (int i = 0; i < fields.count(); i++) {
                FormField field = (FormField) fields.get(i);

                if (field.isAlwaysValid()) {
                    q.enqueue(field);
                    continue;
                }

                field.update();

                if (field.validate(fe)) {
                    String codeField = field.getProperty("codeField");
                    if (codeField != null) {
                        // Values written before a later field fails stay in this dictionary.
                        values.put(codeField, field.getValue());
                    }
                } else {
                    // The invalid field lays itself out and refreshes its state before the early
                    // return.
                    field.onLayout();
                    field.onRefreshState();
                    return;
                }
            }
        }

        callback.accept(values);

        // The popup is dismissed only after the callback has received the filled dictionary.
        owner.popupControl.dismiss();
    }
}
