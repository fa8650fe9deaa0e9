/*
 * Callback that receives the entity data dictionary of a clicked entity link.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.java.util.Dictionary2;

public interface EntityActionListener {
    void onEntityAction(Dictionary2 pEntityData);
}
