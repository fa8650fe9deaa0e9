/*
 * Makes a SwitchCompat's first setChecked jump straight to its final thumb position. The private
 * cancelPositionAnimator and setThumbPosition methods are looked up once by reflection at
 * construction. If either is missing, the error is logged and every setChecked behaves like the
 * plain switch.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.pelrizo.more.util.java.logging.Logger;

import java.lang.reflect.Method;

class ReflectiveSwitchCompat extends SwitchCompat {
    private Method cancelAnimatorMethod = null;
    private Method setThumbPositionMethod = null;
    private boolean initialized = false;

    public ReflectiveSwitchCompat(Context context) {
        super(context);
        this.initReflection();
    }

    /**
     * setAccessible lets the private methods be invoked from this subclass.
     */
    private void initReflection() {
        try {
            this.cancelAnimatorMethod = SwitchCompat.class.getDeclaredMethod("cancelPositionAnimator");
            this.setThumbPositionMethod = SwitchCompat.class.getDeclaredMethod("setThumbPosition", float.class);

            this.cancelAnimatorMethod.setAccessible(true);
            this.setThumbPositionMethod.setAccessible(true);

        } catch (NoSuchMethodException e) {
            Logger.error(CheckBoxField.log, e.getMessage());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // The first state is applied without the thumb animation
        if (!this.initialized) {
            try {
                if (this.cancelAnimatorMethod != null && this.setThumbPositionMethod != null) {
                    this.cancelAnimatorMethod.invoke(this);
                    // The thumb position is 1 for checked and 0 for unchecked.
                    this.setThumbPositionMethod.invoke(this, checked ? 1 : 0);

                }
            } catch (Exception e) {
                Logger.error(CheckBoxField.log, e.getMessage());
            }

        }
        // The flag is set even when reflection failed, so only the first call ever tries.
        this.initialized = true;
    }
}
