/*
 * Modal screen that only adds the label "help".
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class HelpPanel extends ModalScreen {

    @Override
    public String getLabel() {
        return "help"; 
    }

}
