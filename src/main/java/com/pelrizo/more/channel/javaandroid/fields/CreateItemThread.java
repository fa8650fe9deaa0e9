/*
 * Background thread that opens a modal form for creating an item from a RefField, links it to the
 * page's kernel and then runs the field's create action on it. The new form is kept in the owner's
 * lastAction, which every later step uses.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class CreateItemThread  extends Thread {
    final RefField owner;

    CreateItemThread(RefField owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        KernelChannel kernel = this.owner.getPage().getContext();
        this.owner.lastAction = kernel.getChannel().createForm("modal", null);
        // The scoped variables name the request, the calling kernel and the field for the new
        // form.
        this.owner.lastAction.setVariableScoped("ikc", "CreateItem", -1);
        this.owner.lastAction.setVariableScoped("ikcKernel", kernel.getId(), -1);
        this.owner.lastAction.setVariableScoped("ikcField", this.owner.getId(), -1);
        if(DeviceUtils.isRimDevice()) {
            this.owner.lastAction.setVariable("requestFocus", false);
        }

        // The entity is switched to refEntity before the action starts.
        this.owner.currentEntity = this.owner.refEntity;
        kernel.setVariable("ikc", "CreateItem");
        // Pairs the two ends by id, so kernel 7 and form 12 give CreateItem7 and CreateItem12.
        KernelChannel.addIkcLink("CreateItem" + kernel.getId(), "CreateItem" + this.owner.lastAction.getId());
        // Running the field's create action comes last, after params and the link are in
        // place.
        this.owner.lastAction.getChannel().registerChannel(this.owner.getCreateAction(), this.owner.lastAction);
    }
}
