/*
 * Builds and shows an AlertDialog from a caller-chosen layout. Setters store the layout, texts,
 * image, receiver and callbacks, and all but setOnInflated return this for chaining. show()
 * inflates the layout and fills the known child views by id, wires the cancel and confirm buttons,
 * passes the view to onInflated, then displays the dialog. The layout must contain every id looked
 * up in show(), and a receiver must be set before show() runs.
 */
package com.welretra.radella.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.helper.ValueCallback;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class MessageDialog {

    private Context context;
    private int layoutRes;
    private Runnable onDismiss;
    private String imageUrl;
    private int imageRes;
    private String title, subtitle;
    private ContactItem receiver;

    private ValueCallback<View> onInflated;

    public static MessageDialog create(Context ctx) {
        return new MessageDialog(ctx);
    }

    public MessageDialog(Context context) {
        this.context = context;
    }

    public MessageDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot end or join a chain; call it separately
     * before show().
     */
    public void setOnInflated(ValueCallback<View> onInflated) {
        this.onInflated = onInflated;
    }

    public MessageDialog setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public MessageDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public MessageDialog setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public MessageDialog setReceiver(ContactItem receiver) {
        this.receiver = receiver;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with no parent, because the dialog hosts the view through setView rather than
        // through a view group.
        final View itemView = LayoutInflater.from(context)
                .inflate(layoutRes, null);
        builder.setView(itemView);

        TextView mainTextView = (TextView)itemView.findViewById(R.id.main_text_view);
        TextView subTextView = (TextView)itemView.findViewById(R.id.sub_text_view);
        UrlImageView iconView = (UrlImageView)itemView.findViewById(R.id.image_view);
        UserPortraitView userIconView = (UserPortraitView)itemView.findViewById(R.id.receiver_icon);
        TextView userNameView = (TextView)itemView.findViewById(R.id.receiver_name);

        // Each image view gets its own config, created from the context before any load or setUser
        // call uses it.
        iconView.config = UrlImageView.UrlImageConfig.createForContext(context);
        userIconView.config = UrlImageView.UrlImageConfig.createForContext(context);

        mainTextView.setText(title);
        subTextView.setText(subtitle);
        iconView.loadUrlWithResId(imageUrl, imageRes);
        // A receiver of type 0 is shown through setUser with its user id and avatar. Any other
        // type shows its avatar URL with the default group image.
        if (receiver.getType() == 0) {
            userIconView.setUser(receiver.getUserId(), receiver.getAvatar());
        } else {
            userIconView.setPortraitUrl(receiver.getAvatar(), R.mipmap.default_group);
        }
        userNameView.setText(receiver.getName());

        AlertDialog dialog = builder.create();

        // Cancel only dismisses; onDismiss never runs on this path, because the dismiss listener
        // is installed only by confirm.
        itemView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        itemView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The listener is attached at confirm time, so the caller's onDismiss runs
                    // only after a confirm, once the dialog has actually been dismissed.
                    if (onDismiss != null) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onDismiss.run();
                            }
                        });
                    }
                    dialog.dismiss();
            }
        });

        // Runs after the views are filled and the buttons wired, but before the dialog appears, so
        // the caller can still adjust the view.
        if (onInflated != null) {
            onInflated.onResult(itemView);
        }

        dialog.show();
    }
}
