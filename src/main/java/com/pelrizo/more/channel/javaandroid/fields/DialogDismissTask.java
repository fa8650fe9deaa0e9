/*
 * Runnable that dismisses the owner's popup and only then fires the field's create action.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class DialogDismissTask  implements Runnable{
    final RefField owner;

    DialogDismissTask(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.popup.dismiss();
        this.owner.fireCreateAction();
    }
}
