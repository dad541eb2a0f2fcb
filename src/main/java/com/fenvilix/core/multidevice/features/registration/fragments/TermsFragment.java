/*
 * Shows the terms screen of registration and wires its three controls: an optional staff-login
 * link, an agree button that pushes the terms controller's event chain forward, and a link that
 * opens the terms of use in a web view play. onCreateView inflates the layout and only then calls
 * wireView, which relies on the view field already being set.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class TermsFragment extends PlayerBaseFragment implements IPlayFragment {
    public View view;

    public TermsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, so
        // onCreateView runs again on the same object and rewires the new view.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.proto_terms_fragment, container, false);
        this.wireView();
        return this.view;
    }

    public void wireView() {
        // The staff link keeps its layout's default visibility unless the setting reports it as
        // not hidden; only then is it made visible and given a handler that launches the staff
        // login play.
        if (!RegSettings.get(this.context).isStaffLinkHidden()) {
            View linkView = this.view.findViewById(R.id.staffLinkTxtView);
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(v -> {
                PlayerActivity.run(this.context, StaffLoginScene.get().getPlay(this.context));
            });
        }

        View btnAgree = this.view.findViewById(R.id.agree_button);
        // The agree button and the terms link are null-checked, so a layout without either of them
        // still gets the rest wired.
        if (btnAgree != null) {
            btnAgree.setOnClickListener(v -> {
                // Raises the progress event first and then GetCustomerSettings on the same event
                // chain.
                TermsController.events(this.context).raiseEvent(IProgressEvent.class).raiseEvent(GetCustomerSettings.class);
            });
        }

        TextView txtTCs = this.view.findViewById(R.id.tsandcs_link);
        if (txtTCs != null) {
            txtTCs.setOnClickListener((v) -> {
                // The page body is the translation of the terms path resource, while the web view
                // title comes from a separate string.
                String termsHtml = (new AboutContent(this.context)).getTranslation(R.string.common__path_terms_of_use);
                PlayerActivity.run(this.context, WebView.getPlay(this.context.getString(R.string.hub__about_terms_service), termsHtml));
            });
        }
    }
}
