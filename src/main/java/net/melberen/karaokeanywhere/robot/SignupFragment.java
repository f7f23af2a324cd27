/*
 * Collects email, password, full name and stage name and posts them to users/signup. onAttach
 * requires the host activity to be a SignupFlowListener, which SignupHandler notifies after a
 * successful signup. The handler also hides the help text and re-enables the button that
 * submitSignup disabled, on success and on an unparseable reply alike.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

public final class SignupFragment extends Fragment {
	
	/**
	 * Set in onAttach, so it is null before the fragment is attached.
	 */
	SignupFlowListener listener;
	
	private EditText emailInput, passwordInput, fullNameInput, stageNameInput;
    private TextView helpText;
    Button signupButton;
    
    
    public static SignupFragment newInstance() {
		SignupFragment fragment = new SignupFragment();
		// The arguments bundle stays empty; nothing reads values back from it.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    public SignupFragment() { }
    
    final void showHelpText(final String message) {
		if (message != null) {
			helpText.setText(message);
			helpText.setVisibility(View.VISIBLE);
		} else {
			helpText.setVisibility(View.GONE);
		}
	}
    
    /**
     * Disables the button until SignupHandler answers. All four fields are sent exactly as
     * entered, with no local checks, in a post's body, so the password stays out of the URL.
     */
    public final void submitSignup() {
    	showHelpText("Saving profile...");
    	signupButton.setEnabled(false);
    	
		final RequestParams params = new RequestParams("email", emailInput.getText(),
    			"password", passwordInput.getText(), "full_name", fullNameInput.getText(),
    			"stage_name", stageNameInput.getText());
    	
    	ApiClient.sendRequest("users/signup", params, new SignupHandler(this), true);
    }
    
    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);

        try {
            // Fails at attach time with the host's name in the message, instead of at the first
            // signup callback.
            listener = (SignupFlowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SignupFlowListener");
        }
    }
    
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
		
		signupButton = (Button) rootView.findViewById(R.id.btnSignup);
		emailInput = (EditText) rootView.findViewById(R.id.email);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        fullNameInput = (EditText) rootView.findViewById(R.id.fullname);
        stageNameInput = (EditText) rootView.findViewById(R.id.stagename);

        helpText = (TextView) rootView.findViewById(R.id.helpText);

        // Hidden until submitSignup shows its status message.
        helpText.setVisibility(View.GONE);

        // Clicks are handled by SignupClickListener, which is given this fragment.
        signupButton.setOnClickListener(new SignupClickListener(this));
		
		return rootView;
	}
}
