/*
 * Collects the fields of an email sign-up form and leaves the actual registration to a subclass.
 * onCreateView binds the views, wires the avatar, gender and submit taps, and creates a fresh
 * RegisterForm. The submit handler copies the inputs into that form and then calls
 * onRegisterSubmit. Avatar choice goes through ImagePicker, whose activity results come back to
 * onActivityResult; that method moves from capture or pick to crop, and finally stores the cropped
 * image path in the form.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.liulishuo.block.login.R;
import com.liulishuo.block.uicontrol.widget.RoundImageView;

public abstract class RegisterEmailFragment extends BaseFragment {

    private RoundImageView avatarView;
    /**
     * Public so that a subclass's onRegisterSubmit can read the collected values; each
     * onCreateView replaces it with a new, empty form.
     */
    public RegisterForm form;
    /**
     * Built on the first avatar tap and reused; the crop steps in onActivityResult depend on it
     * still being set when results arrive.
     */
    private ImagePicker photoPicker;

    private View maleLayout;
    private View femaleLayout;
    private EditText nickEdit;
    private EditText emailEdit;
    private EditText passwordEdit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setPageInfo("login", "signup_mail");

        View rootView = inflater.inflate(R.layout.blocklogin_register_email, container, false);

        avatarView = (RoundImageView) rootView.findViewById(R.id.avatar_view);
        nickEdit = (EditText) rootView.findViewById(R.id.nickname_edit);
        emailEdit = (EditText) rootView.findViewById(R.id.account_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.passwd_edit);
        maleLayout = rootView.findViewById(R.id.male_layout);
        femaleLayout = rootView.findViewById(R.id.female_layout);
        rootView.findViewById(R.id.avatar_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trackEvent("click_head_portrait");

                if (photoPicker == null) {

                    photoPicker = new ImagePicker(RegisterEmailFragment.this.getActivity(), RegisterEmailFragment.this);
                }
                photoPicker.show(activity.getString(R.string.blocklogin_photo_avatar_title));
            }
        });
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting one gender clears the other, so at most one is selected; neither is
                // selected until the user taps.
                maleLayout.setSelected(true);
                femaleLayout.setSelected(false);
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                maleLayout.setSelected(false);
                femaleLayout.setSelected(true);
            }
        });
        form = new RegisterForm();


        rootView.findViewById(R.id.submit_btn).setOnClickListener(submitClickListener);

        emailLayout = rootView.findViewById(R.id.email_layout);

        return rootView;
    }

    private View emailLayout;

    /**
     * emailLayout is assigned only in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void hideEmailLayout() {
        emailLayout.setVisibility(View.GONE);
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reset first so that with no selection the gender is empty, not a value left over
            // from an earlier submit.
            form.gender = "";
            if (maleLayout.isSelected()) {

                form.gender = "male";
            }
            if (femaleLayout.isSelected()) {

                form.gender = "female";
            }

            form.nick = nickEdit.getText().toString();
            // Only the email is trimmed; the nickname and password keep any surrounding spaces.
            form.email = emailEdit.getText().toString().trim();
            form.password = passwordEdit.getText().toString();
            trackEvent("click_submit");

            onRegisterSubmit();
        }
    };

    protected abstract void onRegisterSubmit();

    /**
     * Inner, non-static class with a package-private constructor. Every field starts empty except
     * localAvatarPath, which stays null until a crop result succeeds.
     */
    public class RegisterForm {
        public String email = "";
        public String nick = "";
        public String password = "";
        public String gender = "";
        public String avatar = "";
        public String localAvatarPath;

        RegisterForm() {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // 11001 follows a camera capture and asks for a 480 by 480 crop of it; with no picker,
            // the failure toast is shown instead.
            case 11001:

                try {

                    if (photoPicker == null) {

                        activity.showToastById(R.string.blocklogin_takephoto_failed);
                        return;
                    }
                    photoPicker.cropCapture(480, 480);
                } catch (Exception e) {

                    activity.showToastById(R.string.blocklogin_takephoto_failed);
                }
                break;
            // 11002 follows choosing an image and crops the returned Uri. A null data Intent or a
            // null picker throws inside the try and ends in the same toast.
            case 11002:

                try {

                    Uri mImageCaptureUri = data.getData();
                    photoPicker.crop(mImageCaptureUri, 480, 480);
                } catch (Exception e) {

                    activity.showToastById(R.string.blocklogin_takephoto_failed);
                }
                break;
            // 11003 follows cropping. It scales the result to a square as wide as avatarView,
            // shows it, records the local path and clears any earlier avatar value. If scaling
            // throws, the error is only printed and the form keeps its previous values.
            case 11003:

                try {
                    int size = avatarView.getWidth();
                    Bitmap bitmap = ImageUtils.scaleBitmap(photoPicker.getImagePath(), size, size);
                    avatarView.setImageBitmap(bitmap);

                    form.localAvatarPath = photoPicker.getImagePath();
                    form.avatar = "";

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
