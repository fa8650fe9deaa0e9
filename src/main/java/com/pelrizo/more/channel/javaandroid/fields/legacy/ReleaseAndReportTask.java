/*
 * Runnable that resets the owning field first and then has the given flow form convert, using that
 * field's id.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.field.FlowForm;

class ReleaseAndReportTask implements Runnable {

    final SearchableListField owner;

    final FlowForm reporter;

    ReleaseAndReportTask(SearchableListField owner, FlowForm reporter) {
        this.owner = owner;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        owner.reset();
        reporter.convert(owner.getId());
    }
}
