package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.StringUtils;

import java.util.Enumeration;

public class CreateChannel extends FlowForm {

	public CreateChannel() {
		mode = 0;
	}

	@Override
	public String getLabel() {
		addRequired("entity");
		addOptional("arg<N>", false);
		addOptional("val<N>", false);
		return setFlowName("create");
	}

	@Override
	public boolean saveAndReturn() {
		// gather and supply field values into instance variables
		storeFieldsToArgs();
		// allocate argument list and list of attachments
		Sequence args = new ArrayList();
		ArrayList attachments = new ArrayList();
		// parse for multiple value template
		String argList = getValue("argList");
		// handle common case of a single creation
		if (StringUtils.isEmpty(argList)) {
			args.add(formValues);
		} else {
			// get list of multiple values
			Sequence values = (Sequence) getRawValue("valList");
			for (int i = 0; i < values.count(); i++) {
				Dictionary2 arg = new Hashtable(formValues);
				arg.put(argList, values.get(i));
				args.add(arg);
			}
		}
		// keep copies of the argument values
		ArrayList argCopies = new ArrayList();
		// collect the attachments of each entry
		for (Enumeration e = args.elements(); e.hasMoreElements(); ) {
			Dictionary2 arg = (Dictionary2) e.nextElement();
			attachments.addRange(syncAttachments(arg, entity, null, fields));
			// Copies are taken before the insert, for use when attaching related entities.
			argCopies.add(new Hashtable(arg));
		}
		// formValues is put back after insertAll, so notifications see the values from before the
		// insert.
		Hashtable temp = new Hashtable(formValues);
		Sequence temp2 = getProfiler().insertAll(entity, args);
		formValues = temp;
		// determine if any record were collected
		if (temp2 == null) {
			// delete all gathered attachments
			((EntityChannel)getProfiler()).deleteAttachments(attachments);
			back();
		} else if (temp2.count() > 0) {
			// select last returned key for return value
			returnValue = ((Dictionary2) temp2.get(temp2.count() - 1)).get(entityKey);
			// attach related entities to each created record
			for (int i = 0; i < temp2.count(); i++) {
				int tidx;
				// When the counts of results and inputs differ, every record is attached using the
				// first input.
				if (temp2.count() != argCopies.count()) tidx = 0;
				else tidx = i;
				createHistory((String) ((Dictionary2) temp2.get(i)).get(entityKey), (Dictionary2) argCopies.get(tidx), (Dictionary2) null, false);
			}
		} else {
			// mark null value for return parameter
			returnValue = null;
		}
		// build and send notifications
		if (temp2 != null) sendNotifications(buildNotifications(), (Dictionary2) null);
		// return results
		return super.saveAndReturn();
	}

	@Override
	public boolean isAutoCommit() {
		// Never commits on its own.
		return false;
	}
}
