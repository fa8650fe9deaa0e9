/*
 * Actions a layout accepts from its views; the layout's own handler throttles each, deferring all
 * but logout.
 */
package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.KernelChannel;

public interface LayoutListener {

    void navigate(String p0, String p1, KernelChannel p2);

    void openItem(Dictionary2 p0, KernelChannel p1);

    void refresh(KernelChannel p0);

    void goBack(KernelChannel p0);

    void logout();
}
