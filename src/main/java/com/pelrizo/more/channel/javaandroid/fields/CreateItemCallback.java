/*
 * Session callback for a create-item form: once the session is ready it reads the created item's
 * return variable and makes it the owner field's value, marking the field changed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.util.java.StringUtils;

class CreateItemCallback   implements SessionListener{
    final RefField owner;
    final KernelChannel item;

    CreateItemCallback(RefField owner, KernelChannel item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onSessionReady(KernelChannel kernel) {
        // The variable name comes from the action.createItem.returnName property, defaulting to
        // returnValue; a null result leaves the field untouched.
        Object result = this.item.loadIkcVariables().get(this.owner.getStringPropertyOr("action.createItem.returnName", "returnValue"));
        if(result != null) {
            // A sequence is reduced to its first element and a dictionary to its entry under the
            // field key, so a list holding one record yields that record's key value.
            if(result instanceof Sequence) {
                result = ((Sequence)result).get(0);
            }

            if(result instanceof Dictionary2) {
                result = ((Dictionary2)result).get(this.owner.key);
            }

            this.owner.changed = true;
            String previousEntity = this.owner.currentEntity;
            // The value is set under the upgrade entity when one is given and differs from the
            // current one; the previous entity is restored afterwards, so the switch lasts only
            // for this setValue.
            if(!StringUtils.isEmpty(this.owner.upgradeEntity) && !previousEntity.equals(this.owner.upgradeEntity)) {
                this.owner.currentEntity = this.owner.upgradeEntity;
            }

            this.owner.setValue(result);
            this.owner.currentEntity = previousEntity;
        }

    }
}
