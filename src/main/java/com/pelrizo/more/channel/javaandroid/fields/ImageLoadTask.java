package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.java.util.Dictionary2;

class ImageLoadTask implements Runnable {

    final ImageField owner;
    final FormField source;
    final String name;

    ImageLoadTask(ImageField owner, FormField source, String name) {
        this.owner = owner;
        this.source = source;
        this.name = name;
    }

    @Override
    public void run() {

        // Runs off the UI thread; the result is handed back through runLater.
        Dictionary2 image = owner.getPage().loadAttachment(source, name, true);

        // set the value if it exists or if it is not the default resource
        if (image != null || !name.equals(owner.defaultResource))
            owner.runLater(new ImageSetTask(this, image));
    }
}
