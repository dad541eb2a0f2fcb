/*
 * Shows the email confirmation screen: the confirmation message resource is converted from
 * Markdown to HTML and then to styled text, and the done button pops the current screen off the
 * player's navigation stack.
 */
package jaltaria.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

public class EmailConfirmationFragment extends PlayerBaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_recommendations_email_confirmation, container, false);

        TextView descriptionText = view.findViewById(R.id.emailConfirmationDescription_text);
        MarkdownParser markdownParser = new MarkdownParser();
        descriptionText.setText(Html.fromHtml(markdownParser.getHTMLFromMarkdown(context.getString(R.string.recommendations__email_confirm_message))));

        AppCompatButton doneButton = view.findViewById(R.id.recommendation_email_confirmation_done);
        // Popping returns to whatever screen the player stack held beneath this one.
        doneButton.setOnClickListener(v -> getPlayer().nav().getStack().pop());
        return view;
    }
}
