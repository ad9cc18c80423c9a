/*
 * One layout serves three screens chosen by LoginFragmentType. The intro screen picks a login
 * method, the login screen shows login and password rows, and registration also shows a name row.
 * No button does any work here: each press is forwarded to the host activity through
 * OnLoginFragmentListener. onAttach requires the activity to implement that interface and onDetach
 * drops it. The type is read in onCreate and the views are wired in onViewCreated, so the fragment
 * must be made through newInstance.
 */
package com.calvalor.mapmyfriends.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;

/**
 * Fragment for login or sign up.
 */

public class LoginFragment extends Fragment {
    private static final String TYPE_ARG = "TYPE_ARG";
    private LoginFragmentType fragmentType;
    /**
     * Set only by initializeLoginViews, so these stay null in INTRO mode.
     */
    private LinearLayout loginLayout, nameLayout, passwordLayout;
    private EditText loginEt, nameEt, passwordEt;
    private Button button;
    private TextView goToRegistrationTv;
    private OnLoginFragmentListener fragmentListener;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(LoginFragmentType type) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fragmentType stays null, and the switch in onViewCreated fails on it.
        if (getArguments() != null) {
            fragmentType = (LoginFragmentType) getArguments().getSerializable(TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each click handler checks the listener for null because onDetach clears it.
        switch (fragmentType) {
            case INTRO:
                // The intro screen shows only the login-type chooser, and its two buttons report
                // which login method was picked.
                view.findViewById(R.id.choose_login_type_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.login_with_map_my_friend_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentListener != null) {
                            fragmentListener.onLoginWithMapMyFriends();
                        }
                    }
                });
                view.findViewById(R.id.login_with_facebook_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentListener != null) {
                            fragmentListener.onLoginWithFacebook();
                        }
                    }
                });
                break;
            case LOGIN:
                initializeLoginViews(view);
                // Login mode hides the name row but keeps the link to registration.
                nameLayout.setVisibility(View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentListener != null) {
                            fragmentListener.onLogin();
                        }
                    }
                });
                break;
            case REGISTRATION:
                initializeLoginViews(view);
                // Registration keeps the name row, hides the link to itself and relabels the
                // button.
                goToRegistrationTv.setVisibility(View.GONE);
                button.setText(getResources().getString(R.string.registration));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentListener != null) {
                            fragmentListener.onRegistration();
                        }
                    }
                });
                break;
        }
    }

    private void initializeLoginViews(View view) {
        // Hides the full_login_layout view, then looks up the rows and fields that login and
        // registration share.
        view.findViewById(R.id.full_login_layout).setVisibility(View.GONE);
        nameLayout = (LinearLayout) view.findViewById(R.id.name_layout);
        loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        nameEt = (EditText) view.findViewById(R.id.name_et);
        loginEt = (EditText) view.findViewById(R.id.login_et);
        passwordEt = (EditText) view.findViewById(R.id.password_et);
        button = (Button) view.findViewById(R.id.button);
        goToRegistrationTv = (TextView) view.findViewById(R.id.go_to_registration_tv);
        // A touch only switches the row's background to the blue-stroked drawable. Returning false
        // lets the EditText still handle the touch, so it gains focus and places the cursor.
        nameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameLayout.setBackgroundResource(R.drawable.background_simple_color_white_radius5_blue_stroke);
                return false;
            }
        });
        loginEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loginLayout.setBackgroundResource(R.drawable.background_simple_color_white_radius5_blue_stroke);
                return false;
            }
        });
        passwordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordLayout.setBackgroundResource(R.drawable.background_simple_color_white_radius5_blue_stroke);
                return false;
            }
        });
        // Asks the host to switch to the registration screen.
        goToRegistrationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onGoToRegistration();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast uses getActivity rather than the context parameter. If the host lacks the
        // interface, a ClassCastException with a message naming the activity is thrown, and the
        // fragment cannot attach.
        try {
            fragmentListener = (OnLoginFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detaching never reach the old activity.
        fragmentListener = null;
    }

    /**
     * Lets the host tell which of the three screens this instance shows.
     */
    public LoginFragmentType getFragmentType() {
        return fragmentType;
    }

    public enum LoginFragmentType {
        INTRO,
        LOGIN,
        REGISTRATION
    }

    /**
     * One callback for each button. The first two come from the intro screen, onLogin and
     * onGoToRegistration from the login screen, and onRegistration from the registration screen.
     */
    public interface OnLoginFragmentListener {
        void onLoginWithMapMyFriends();
        void onLoginWithFacebook();
        void onLogin();
        void onRegistration();
        void onGoToRegistration();
    }
}
