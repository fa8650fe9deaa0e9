/*
 * Supplies the theme key; getThemeKey always returns the literal "theme".
 */
package com.pelrizo.more.channel.field;

public class ThemeSource {

    public String getThemeKey() {
        return "theme";
    }

}
