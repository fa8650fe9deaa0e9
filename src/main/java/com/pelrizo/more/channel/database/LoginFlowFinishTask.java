package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

class LoginFlowFinishTask implements Runnable
{
    final LoginFlowTask task;
    
    LoginFlowFinishTask(final LoginFlowTask task) {
        this.task = task;
    }
    
    /**
     * A true "returnValue" continues the login. Otherwise it logs out only when logoutOnError is
     * set and a connection exists, else it calls onFlowComplete. An exception is shown as an error,
     * and the layout is always hidden and the time logged.
     */
    @Override
    public void run() {
        this.task.kernel.getLayout().onShow();
        try {
            this.task.form.saveAndReturn();
            if (ValueUtils.toBoolean(this.task.kernel.getObject("returnValue"))) {
                this.task.channel.startLogin(this.task.kernel);
            }
            else if (this.task.logoutOnError && Communication.isConnected()) {
                this.task.channel.logout();
            }
            else {
                this.task.channel.onFlowComplete(this.task.kernel);
            }
        }
        catch (Exception ex) {
            this.task.channel.showErrorText(ex.getMessage());
        }
        finally {
            this.task.kernel.getLayout().onHide();
            Logger.info(LoginChannel.log, "MainStart Profiler-macro: renderLogin finished in {0}ms", new Long(System.currentTimeMillis() - this.task.startTime));
        }
    }
}
