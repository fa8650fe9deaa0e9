/*
 * Runnable that copies the owning SectionField's badgeCount into its badge view when run.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class BadgeUpdater implements Runnable {
    final SectionField owner;

    BadgeUpdater(SectionField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.badgeeView.setBadge(owner.badgeCount);
    }
}
