/*
 * Flow view that presents its content in a full-screen modal by adding a ModalFragment over the
 * activity's android.R.id.content. setContentView passes the built view to the fragment and shows
 * it; rebuildMenu turns allItems into header actions; bindField toggles the header divider;
 * destroy closes the modal. Back navigation goes through goBack, shared by the hardware back key
 * and the header's back arrow.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.TabsField;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

public class ModalFullScreenFragment extends AbstractFlowView implements ModalPresentation {
    protected ModalFragment modalFragment;

    @Override
    public String getLabel() {
        return "modalFullScreen";
    }

    @Override
    protected void createLayouts() {
        super.createLayouts();
        // Other methods use modalFragment without a null check, so createLayouts must run first.
        modalFragment = new ModalFragment(this, getContext());
    }

    /**
     * Any exception from the commit is ignored, so in that case the old fragment simply stays.
     */
    protected void removeModalFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(ModalFragment.TAG);

            if (f != null) {
                try {
                    fm.beginTransaction().remove(f).commit();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void rebuildMenu() {
        modalFragment.clearActions();

        // Each menu entry is an array with the id at index 0, the label at 1, an optional Integer
        // icon at 2 and the item to open at 4; a null label becomes the text "null".
        if(allItems != null) {
            for(int i = 0; i < allItems.count(); i++) {
                Object[] menu = (Object[])allItems.get(i);

                modalFragment.addAction("" + menu[0],
                        "" + menu[1],
                        (Integer)menu[2],
                        ((com.pelrizo.java.util.Dictionary2)menu[4]));
            }
        }
    }

    @Override
    public void bindField(FormField item) {
        super.bindField(item);

        // Tabs supply their own separation, so the header divider is hidden for them and shown for
        // every other field.
        if(item instanceof TabsField)
            modalFragment.hideDivider();
        else
            modalFragment.showDivider();
    }

    @Override
    public void destroy() {
        super.destroy();

        modalFragment.closeModal();
    }

    @Override
    protected void setContentView(View view) {
        modalFragment.setContent(view);
        showDialog();
    }

    @Override
    public void storeFile(String mimeType, byte[] data) {
        modalFragment.setTitle(mimeType);
    }

    /**
     * With home-up enabled the listener navigates back, and nothing happens when it is null;
     * otherwise the kernel channel is disposed.
     */
    protected void goBack() {
        if (isHomeUpEnabled()) {
            if(listener != null)
                listener.goBack(getKernelChannel());
        } else {
            getKernelChannel().getChannel().disposeKernel(getKernelChannel());
        }
    }

    @Override
    public boolean onBackPressed() {
        goBack();

        return true;
    }

    protected void showDialog() {
        FragmentManager fm = ((MOREActivity) getContext()).getSupportFragmentManager();

        // Any fragment already under the tag is removed first, so only one modal stays in the
        // content area.
        if (fm.findFragmentByTag(ModalFragment.TAG) != null) {
            removeModalFragment();
        }

        FragmentTransaction ft = fm.beginTransaction();

        ft.add(android.R.id.content, modalFragment, ModalFragment.TAG);
        ft.commit();
    }
}
