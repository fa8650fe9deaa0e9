package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.database.LoginChannel;

/**
 * Opens a modal flow for creating an item, passes it this kernel's and field's ids, and links it
 * to the kernel's "CreateItem" action.
 */
class CreateItemThread  extends Thread {
    final RefField owner;

    CreateItemThread(RefField owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        KernelChannel kernel = this.owner.getFlow().getKernel();
        this.owner.lastAction = ((LoginChannel)this.owner.host.getKernel().getChannel()).openFlow("modal");
        this.owner.lastAction.addParam("ikc", "CreateItem", -1);
        this.owner.lastAction.addParam("ikcKernel", this.owner.getFlow().getKernel().getId(), -1);
        this.owner.lastAction.addParam("ikcField", this.owner.getId(), -1);
        // On RIM devices the modal flow is told not to request focus.
        if(DeviceUtils.isRimDevice()) {
            this.owner.lastAction.setFlag("requestFocus", false);
        }

        // The reference entity becomes current while the item is created.
        this.owner.currentEntity = this.owner.refEntity;
        kernel.setAction("ikc", "CreateItem");
        KernelChannel.addIkcLink("CreateItem" + kernel.getId(), "CreateItem" + this.owner.lastAction.getId());
        // Registration under the field's request key comes last, after params and the link are in
        // place.
        this.owner.lastAction.getChannel().register(this.owner.getRequestKey(), this.owner.lastAction);
    }
}
