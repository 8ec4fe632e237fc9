/*
 * Shows one of several print-subscription login forms and prepares its fields, with the form
 * chosen by a loginType argument and varied by the AppConstants flavor flag and a bbType argument.
 * newInstance stores both ints in the arguments, onCreate reads them back, onCreateView inflates
 * the matching layout, and onViewCreated then configures the fields it finds through the
 * activity's findViewById. Field hints come from the LoginPlaceHolder list returned by
 * AppUtils.getLoginType(), taken from the first entry whose login type matches the form. On every
 * form one field gets an editor listener that sends a local "doneCalled" broadcast when Enter or
 * the IME done action is seen, so a listener elsewhere can submit the form.
 */
package core2.maz.com.core2.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.LoginPlaceHolder;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;

import java.util.ArrayList;

public class PrintSubLogin1 extends Fragment {

    private int loginType;
    private int bbType;
    /**
     * Only loginType and bbType are stored in the argument bundle; onCreate reads them back under
     * the same keys.
     */
    public static PrintSubLogin1 newInstance(int loginType, int bbType, int position, String headerTitle) {
        PrintSubLogin1 newInstance = new PrintSubLogin1();
        Bundle bundle = new Bundle();
        bundle.putInt("loginType", loginType);
        bundle.putInt("bbType", bbType);
        newInstance.setArguments(bundle);
        return newInstance;
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p/>
     * <p/>
     * Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults (loginType 1, bbType 2) apply only when the bundle lacks the keys; a
        // fragment built through newInstance always has both.
        loginType = getArguments().getInt("loginType",1);
        bbType = getArguments().getInt("bbType",2);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between {@link #onCreate(Bundle)} and
     * {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: loginType 1 gets the alternate print_sub_login_b layout only when the
        // flavor flag is set and bbType is 1. Any value with no branch of its own falls through to
        // printsub_login1, for example loginType 4, or loginType 1 with bbType 2.
        if (this.loginType == 2) {
            return inflater.inflate(R.layout.printsub_login2, container, false);
        } else if (this.loginType == 3) {
            return inflater.inflate(R.layout.printsub_login3, container, false);
        } else if (this.loginType == 1 && AppConstants.isBloomberg() && this.bbType ==1) {
            return inflater.inflate(R.layout.print_sub_login_b, container, false);
        } else if (this.loginType == 5) {
            return inflater.inflate(R.layout.printsub_login5, container, false);
        } else if (this.loginType == 6) {
            return inflater.inflate(R.layout.printsub_login6, container, false);
        }else{
            return inflater.inflate(R.layout.printsub_login1, container, false);
        }

    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This list may be null or empty; every block that reads hints checks both before
        // searching it.
        ArrayList<LoginPlaceHolder> loginType1 = AppUtils.getLoginType();
        // Outside the flavor, the header image is shown for forms 1 and 3; under the flavor, form
        // 1's image is set further down according to bbType.
        if (!AppConstants.isBloomberg()) {
            if (this.loginType == 1) {
                ((ImageView) getActivity().findViewById(R.id.imageLogin1)).setVisibility(View.VISIBLE);
            }
            if (this.loginType == 3) {
                ((ImageView) getActivity().findViewById(R.id.imageLogin3)).setVisibility(View.VISIBLE);
            }
        }
        // Hiding zipCode1 here decides which field gets the done listener below: with the zip
        // field gone, the listener goes on accNum.
        if (this.loginType == 1 && !AppConstants.isBloomberg()) {

            ((EditText) getActivity().findViewById(R.id.zipCode1)).setVisibility(View.GONE);
        }

        // Form 1 sets hints outside the flavor, a label image under the flavor, and a done
        // listener on whichever field the user fills in last.
        if (this.loginType == 1) {
            if (!AppConstants.isBloomberg() && (loginType1 != null && !loginType1.isEmpty())) {
                ArrayList<String> values = new ArrayList<>();
                // The first placeholder for login type 1 wins. If none matches, values stays an
                // empty list and the layout's own hints are kept.
                for (LoginPlaceHolder placeHolder : loginType1
                        ) {
                    if (placeHolder.getLoginType() == 1) {
                        values = placeHolder.getValues();
                        break;
                    }
                }
                // getValues() may return null, hence the null check next to the emptiness check.
                if (values != null && !values.isEmpty()) {
                    EditText accNum = ((EditText) getActivity().findViewById(R.id.accNum));
                    EditText zipCode1 = ((EditText) getActivity().findViewById(R.id.zipCode1));
                    // Hints are read from indexes 1 and 2 of the placeholder values; index 0 is
                    // not used as a hint.
                    accNum.setHint(values.get(1));
                    zipCode1.setHint(values.get(2));
                }
            }

            // Under the flavor with bbType 1, the alternate layout is in use and accNum is the
            // field that takes the done action. The header image shows the uslabel drawable.
            if(AppConstants.isBloomberg() && this.bbType ==1){
                EditText accNum = ((EditText) getActivity().findViewById(R.id.accNum));
                accNum.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                        // Fires for a hardware Enter key event or when the action id passed as the
                        // second argument equals IME_ACTION_DONE. Returning false leaves the event
                        // unconsumed, so the platform's default handling still runs.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                            // Only the action string is sent; the form's values are not put in the
                            // intent.
                            Intent intent = new Intent("doneCalled");
                            LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                        return false;
                    }
                });
                ImageView imageView = (ImageView)getActivity().findViewById(R.id.imageLogin1);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.uslabel);
            }

            // With bbType 2 the label follows the continent of the stored default country: "ASIA"
            // shows asian_label and "EUROPE" shows euro_label. A null or any other continent, such
            // as "AFRICA", hides the image.
            if(AppConstants.isBloomberg() && this.bbType ==2){
                ImageView imageView = (ImageView)getActivity().findViewById(R.id.imageLogin1);
                imageView.setVisibility(View.VISIBLE);
                String continentFromCountryCode = AppUtils.getContinentFromCountryCode(BConnectPreference.get().getDefaultCountryAlpha());
                if (continentFromCountryCode !=null && continentFromCountryCode.equals("ASIA")){
                    imageView.setImageResource(R.drawable.asian_label);
                }else if(continentFromCountryCode !=null && continentFromCountryCode.equals("EUROPE")){
                    imageView.setImageResource(R.drawable.euro_label);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }

            // True outside the flavor, or under it with any bbType other than 1. The done listener
            // goes on zipCode1 if that field is visible, otherwise on accNum. Outside the flavor
            // zipCode1 was hidden above, so accNum gets it there.
            if(!AppConstants.isBloomberg() || (AppConstants.isBloomberg() && this.bbType !=1)) {
                EditText accNum = ((EditText) getActivity().findViewById(R.id.accNum));
                EditText zipCode1 = ((EditText) getActivity().findViewById(R.id.zipCode1));
                if (zipCode1.getVisibility() == View.VISIBLE) {
                    zipCode1.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                                Intent intent = new Intent("doneCalled");
                                LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                            }
                            return false;
                        }
                    });
                } else {
                    accNum.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                                Intent intent = new Intent("doneCalled");
                                LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                            }
                            return false;
                        }
                    });
                }
            }
        }

        // Form 3 is a longer address form whose done action is on the email field.
        if (this.loginType == 3) {
            EditText emailId3 = (EditText) getActivity().findViewById(R.id.email3);
            // Under the flavor, an authenticated user's stored email is pre-filled so the field
            // need not be typed again.
            if (AppConstants.isBloomberg() && PersistentManager.isUserAuthenticationDone()) {
                emailId3.setText(PersistentManager.getFBEmail());
            }
            emailId3.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                    if ((event !=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||(keyCode == EditorInfo.IME_ACTION_DONE) ) {
                        Intent intent = new Intent("doneCalled");
                        LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                    }
                    return false;
                }
            });

            // Placeholder hints for form 3 apply only outside the flavor, taken from the first
            // entry with login type 3.
            if(!AppConstants.isBloomberg()  && (loginType1 != null && !loginType1.isEmpty())) {
                ArrayList<String> values = new ArrayList<>();
                for (LoginPlaceHolder placeHolder: loginType1
                        ) {
                    if(placeHolder.getLoginType() == 3){
                        values = placeHolder.getValues();
                        break;
                    }
                }
                if (values != null && !values.isEmpty()) {
                    EditText firstName = ((EditText) getActivity().findViewById(R.id.firstName));
                    EditText lastName = ((EditText) getActivity().findViewById(R.id.lastName));
                    EditText address1 = ((EditText) getActivity().findViewById(R.id.address1));
                    EditText address2 = ((EditText) getActivity().findViewById(R.id.address2));
                    EditText city = ((EditText) getActivity().findViewById(R.id.city));
                    EditText state = ((EditText) getActivity().findViewById(R.id.state));
                    EditText zipCode = ((EditText) getActivity().findViewById(R.id.zipCode));
                    EditText email3 = ((EditText) getActivity().findViewById(R.id.email3));
                    firstName.setHint(values.get(1));
                    lastName.setHint(values.get(2));
                    address1.setHint(values.get(3));
                    address2.setHint(values.get(4));
                    city.setHint(values.get(5));
                    state.setHint(values.get(6));
                    zipCode.setHint(values.get(7));
                    email3.setHint(values.get(8));
                }
            }
        }

        // On form 2 the zip field is the last one and carries the done listener, while the email
        // field may be pre-filled as on form 3.
        if (this.loginType == 2) {
            EditText emailId2 = (EditText) getActivity().findViewById(R.id.email2);
            EditText zipcode2 = (EditText) getActivity().findViewById(R.id.zipCode2);
            zipcode2.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||(keyCode == EditorInfo.IME_ACTION_DONE) ) {
                        Intent intent = new Intent("doneCalled");
                        LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                    }
                    return false;
                }
            });

            if (AppConstants.isBloomberg() && PersistentManager.isUserAuthenticationDone()) {
                emailId2.setText(PersistentManager.getFBEmail());

            }
            // As on the other forms, hints come from indexes 1 and 2 of the first placeholder with
            // login type 2.
            if (!AppConstants.isBloomberg()  && (loginType1 != null && !loginType1.isEmpty())) {
                ArrayList<String> values = new ArrayList<>();
                for (LoginPlaceHolder placeHolder: loginType1
                        ) {
                    if(placeHolder.getLoginType() == 2){
                        values = placeHolder.getValues();
                        break;
                    }
                }
                if (values != null && !values.isEmpty()) {
                    emailId2.setHint(values.get(1));
                    zipcode2.setHint(values.get(2));
                }
            }
        }

        // Form 5 is configured only outside the flavor: user and password hints come from the
        // placeholder with login type 5.
        if (this.loginType == 5 && !AppConstants.isBloomberg()) {
            EditText user = (EditText) getActivity().findViewById(R.id.user);
            EditText password = (EditText) getActivity().findViewById(R.id.password);
            if (loginType1 != null && !loginType1.isEmpty()) {
                ArrayList<String> values = new ArrayList<>();
                for (LoginPlaceHolder placeHolder: loginType1
                        ) {
                    if(placeHolder.getLoginType() == 5){
                        values = placeHolder.getValues();
                        break;
                    }
                }
                if (values != null && !values.isEmpty()) {
                    user.setHint(values.get(1));
                    password.setHint(values.get(2));
                }

            }
            // The done listener on password is attached even when no placeholder list or matching
            // entry exists.
            password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                    if ((event !=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                        Intent intent = new Intent("doneCalled");
                        LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                    }
                    return false;
                }
            });

        }

        // Form 6 mirrors form 5 with an email field and the password6 field, using the placeholder
        // with login type 6.
        if (this.loginType == 6 && !AppConstants.isBloomberg()) {
            EditText email = (EditText) getActivity().findViewById(R.id.email);
            EditText password = (EditText) getActivity().findViewById(R.id.password6);
            if (loginType1 != null && !loginType1.isEmpty()) {
                ArrayList<String> values = new ArrayList<>();
                for (LoginPlaceHolder placeHolder: loginType1
                        ) {
                    if(placeHolder.getLoginType() == 6){
                        values = placeHolder.getValues();
                        break;
                    }
                }
                if (values != null && !values.isEmpty()) {
                    email.setHint(values.get(1));
                    password.setHint(values.get(2));
                }

            }
            // As on form 5, this listener does not depend on whether hints were found.
            password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                    if ((event !=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                        Intent intent = new Intent("doneCalled");
                        LocalBroadcastManager.getInstance(PrintSubLogin1.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                    }
                    return false;
                }
            });

        }

    }
}
