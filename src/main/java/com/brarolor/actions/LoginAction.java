/*
 * Logs in through LoginService with the user, the "operation" value, the channel and app versions
 * and the form values. Success makes the results the return value; failure sets an error and steps
 * the flow back.
 */
package com.brarolor.actions;

import com.brarolor.login.LoginService;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;

public class LoginAction
  extends FlowForm
{

  @Override
  public String getLabel()
  {
    return this.setFlowName("callLogin");
  }

  @Override
  public boolean saveAndReturn()
  {
    this.storeFieldsToArgs();
    ServiceResponse repl = LoginService.login(this.getKernel().getUser(), this.getValue("operation"), this.getContext().getChannelConfig().getVersion(), this.getContext().getChannelConfig().getAppVersion(), this.formValues);

    if (repl.isSuccess()) {
      this.returnValue = repl.getResults();
      // Optional setting; when non-empty, the reply's attributes are stored in a variable of that
      // name.
      String controlDataName = this.getValue("controlDataName", null);
      if ((null != controlDataName) && (controlDataName.length() > 0)) {
        this.setVariable(controlDataName, repl.getAttributes(), 1);
      }
    } else {
      // failure
      String errorMessage = repl.getDescription();
      // The reply's description wins; only when it is empty is a translated message chosen by
      // status: 91 gives NO_CONNECTIVITY, 5 gives INVALID_SESSION, and any other status gives the
      // generic error.
      if (StringUtils.isNullOrEmpty(errorMessage)) {
        if (repl.getStatus() == 91) {
          errorMessage = this.translateMessage("NO_CONNECTIVITY");
        } else if (repl.getStatus() == 5) {
          errorMessage = this.translateMessage("INVALID_SESSION");
        } else {
          errorMessage = this.translateMessage("mbpm-comm-error");
        }
      }
      this.setError(errorMessage);
      this.back();
    }

    // The base save runs on both paths.
    return super.saveAndReturn();
  }
}
