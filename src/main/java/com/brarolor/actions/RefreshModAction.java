/*
 * After the base save, reloads the login session and model and starts a sync, or, when the heap is
 * capped below 24 MiB, only asks the user to log out; it returns true either way.
 */
package com.brarolor.actions;

import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.channel.database.StoreAwareTask;
import com.pelrizo.more.channel.database.SyncChannel;

public class RefreshModAction extends StoreAwareTask {

  @Override
  public boolean hasFormCode()
  {
    return false;
  }
	

	@Override
	public String getLabel() {
		return "refreshmod";
	}

	@Override
	public boolean saveAndReturn() {
		super.saveAndReturn();

		// Reload the session and model only when enough memory is available:
		if (Runtime.getRuntime().maxMemory() < 1024 * 1024 * 24) {
			// Reached when the JVM's maximum heap, not its free memory, is under 1024 * 1024 * 24
			// = 25,165,824 bytes.
			String errorMessage = SessionResourceManager.getText(
					"Please logout to complete changes", null, null);
			getContext().getChannel().showErrorText(errorMessage);
		} else {
			SyncChannel syncChannel = (SyncChannel) getContext().getChannel()
					.getMainForm();
			LoginSession session = (LoginSession) syncChannel.getSink();
			session = LoginSession.revalidate(session, syncChannel, true);

			if (session.isValid()) {
				getContext().getChannel().setSession(session);
				// Cleared before ModelStore.getInstance so the store is rebuilt for the
				// revalidated session; an invalid session leaves everything unchanged.
				ModelStore.clearModelCache();
				syncChannel.getChannel().setModelStore(
						ModelStore.getInstance(session));
				SyncChannel.syncNow(syncChannel);
				// The sync runs in the main kernel, which may be this flow's own and then drops it.
			    syncChannel.getChannel().registerForm(syncChannel);
				syncChannel.getChannel().setRestartPending(true);
			}
		}

		return true;
	}
}
