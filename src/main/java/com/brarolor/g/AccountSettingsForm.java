package com.brarolor.g;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.presentation.SettingsForm;
import com.pelrizo.more.channel.javaandroid.presentation.SideMenuScreen;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class AccountSettingsForm extends SettingsForm {

    public AccountSettingsForm(Context context, SideMenuScreen screen, Sequence items) {
        super(context, screen, items);
    }

    @Override
    protected void onInit() {
        // An override of createVersionRow may return null to leave the footer without a version
        // row.
        super.onInit();
        LinearLayout versionRow = createVersionRow();
        if (versionRow != null)
            footerContainer.addView(versionRow);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        int ten = UiHelper.dpToPxInt(10, context);
        contentContainer.setPadding(ten, ten, ten, ten);
        // The header bar keeps its existing top padding while its left, right and bottom padding
        // are zeroed.
        headerBar.setPadding(0, headerBar.getPaddingTop(), 0, 0);

    }

    @Override
    protected LinearLayout createContent() {
        // content is returned, but it is only the row container passed to createSection; the
        // optional footer, its divider and the bottom view are added to the returned section, not
        // to content.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createAccountRow());
        View optionalHeader = createOptionalHeader();
        if (optionalHeader != null)
            content.addView(optionalHeader);

        // The section title is a dictionary whose name key holds text resolved through
        // ResourceManager, the same shape the item rows use.
        Dictionary2 title = new Hashtable();
        title.put("name", ResourceManager.resolveKey("Device Settings"));
        LinearLayout section = createSection(title, content);

        View optionalFooter = createOptionalFooter();
        // When a footer exists, it gets 10 dp bottom padding and is followed by a full-width 1 dp
        // divider in the same #F2F2F2 color as the item rows.
        if (optionalFooter != null) {
            optionalFooter.setPadding(optionalFooter.getPaddingLeft(),
                    optionalFooter.getPaddingTop(),
                    optionalFooter.getPaddingRight(),
                    UiHelper.dpToPxInt(10, context));
            section.addView(optionalFooter);
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#F2F2F2"));
            section.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, context));

        }

        // Unlike the optional header and footer, the bottom view is used without a null check, so
        // createBottomView must return a view.
        View bottomView = createBottomView();
        bottomView.setPadding(bottomView.getPaddingLeft(),
                bottomView.getPaddingTop(),
                bottomView.getPaddingRight(),
                UiHelper.dpToPxInt(10, context));


        section.addView(bottomView);

        return content;
    }

    @Override
    protected View createAccountRow() {
        ViewGroup accountView;
        Dictionary2 data = new Hashtable();
        // The channel.multipleAccounts setting picks the row. False gives a Logout row wired to
        // LogoutClickListener; true gives a Manage Accounts row with a right arrow, wired to
        // ManageAccountsClickListener.
        if (!Settings.getBoolean("channel.multipleAccounts")) {
            data.put("name", ResourceManager.resolveKey("Logout"));
            accountView = createItemRow(data);
            accountView.setOnClickListener(new LogoutClickListener(this));


        } else {
            data.put("name", ResourceManager.resolveKey("Manage Accounts"));
            accountView = createItemRow(data);
            accountView.setOnClickListener(new ManageAccountsClickListener(this));

            ImageView view = new ImageView(context);
            view.setImageResource(DrawableIds.arrow_gray_right);
            accountView.addView(view);

        }
        return accountView;
    }

    protected LinearLayout createVersionRow() {
        LinearLayout versionRow = new LinearLayout(context);
        versionRow.setOrientation(LinearLayout.HORIZONTAL);

        versionRow.setGravity(Gravity.CENTER);
        versionRow.setPadding(0, UiHelper.dpToPxInt(20, context), 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        AutoFitTextView version = new AutoFitTextView(context);
        version.setGravity(Gravity.LEFT);
        version.setTextColor(Color.GRAY);
        version.setText(ResourceManager.resolveKey("Version") + ": "
                + getStorage().getAppVersion());
        versionRow.addView(version, params);
        AutoFitTextView copyright = new AutoFitTextView(context);
        copyright.setGravity(Gravity.RIGHT);
        copyright.setTextColor(Color.GRAY);

        copyright.setText(""
					+ "\u00A9 " +

					context.getString(ResourceIds.manufacturer) + " "
							+ DateTime.now().year());
        versionRow.addView(copyright, params);

        return versionRow;
    }


    @Override
    protected LinearLayout createDefaultSection() {
        return null;
    }


    @Override
    protected View createSpacer() {
        return new View(context);

    }

    @Override
    protected LinearLayout addSection(Dictionary2 data, ViewGroup section) {
        // Delegating to createSection gives added sections the same 20 dp left padding and
        // transparent background.
        return createSection(data, section);
    }

    @Override
    protected LinearLayout createSection(Dictionary2 item, ViewGroup rowContainer) {
        LinearLayout section = super.createSection(item, rowContainer);
        // Only the left padding is set to 20 dp; top, right and bottom are zeroed, replacing any
        // padding the superclass gave the section.
        section.setPadding(UiHelper.dpToPxInt(20, context), 0, 0, 0);
        section.setBackgroundColor(Color.TRANSPARENT);

        return section;
    }

    @Override
    protected void addSettingsItem(Dictionary2 data, ViewGroup section) {
        ViewGroup settingsView = createItemRow(data);
        // Rows placed in mainGroup drop the #F2F2F2 background from createItemRow and become
        // transparent; all rows get a right arrow and a listener that navigates using the item's
        // code and layout.
        if (section == mainGroup) {
            settingsView.setBackgroundColor(Color.TRANSPARENT);
        }


        ImageView view = new ImageView(context);
        view.setImageResource(DrawableIds.arrow_gray_right);
        settingsView.addView(view);


        settingsView.setOnClickListener(new SettingsItemClickListener(this, data));
        section.addView(settingsView);
    }

    @Override
    protected LinearLayout createItemRow(Dictionary2 data) {
        int margin = UiHelper.dpToPxInt(3, this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 3 dp margin goes both above and below each row, so two adjacent rows are 6 dp apart;
        // these params replace whatever layout params the superclass row had.
        params.setMargins(0, margin, 0, margin);
        LinearLayout row = super.createItemRow(data);
        row.setBackgroundColor(Color.parseColor("#F2F2F2"));
        row.setLayoutParams(params);
        return row;
    }


}
