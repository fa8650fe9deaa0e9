/*
 * Holds the state of one login attempt from renderLogin: the form, logoutOnError and the start
 * time. renderLogin runs it at once or stores it as "loginAction", and running it only schedules
 * LoginFlowFinishTask for after the layout loads.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.KernelChannel;

class LoginFlowTask implements Runnable
{
    final LoginChannel channel;
    final KernelChannel kernel;
    final FlowForm form;
    final boolean logoutOnError;
    final long startTime;
    
    LoginFlowTask(final LoginChannel channel, final KernelChannel kernel, final FlowForm form, final boolean logoutOnError, final long startTime) {
        this.channel = channel;
        this.kernel = kernel;
        this.form = form;
        this.logoutOnError = logoutOnError;
        this.startTime = startTime;
    }
    
    @Override
    public void run() {
        this.kernel.getLayout().runAfterLoad(new LoginFlowFinishTask(this));
    }
}
