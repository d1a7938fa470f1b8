/*
 * A settings form that writes each choice straight into the shared AppState.currentContent as soon
 * as a control changes. bindViews loads the current values into the time picker and checkboxes
 * before attaching their listeners, and it sets both spinner selections last, after their
 * listeners exist. The add-user dialog accepts a name only if it is at least three characters
 * long, stores it through AppConfig.addUserName, rebuilds the name spinner's adapter and selects
 * the new name.
 */
package com.qualera.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

/**
 * Edits AppState.currentContent in place. Each control writes to it as soon as it changes; there is
 * no separate save step.
 */
public class ExamSettingsFragment extends Fragment {

    public ExamSettingsFragment() { }

    private void bindViews(View view) {
        // Every listener below writes into this same object, so changes take effect without a save
        // call.
        final ExamContent setup = AppState.currentContent;

        // Bind the username selection spinner
        final ArrayAdapter<String> userNameAdapter = CommonUtils.createListAdapter(view.getContext(), AppConfig.userNames);
        final Spinner userNameSpinner = (Spinner) view.findViewById(R.id.user_name_spinner);
        userNameSpinner.setAdapter(userNameAdapter);
        ImageButton addUserButton = (ImageButton) view.findViewById(R.id.add_user_btn);

        // Bind the mode selection spinner
        final ArrayAdapter<String> modeAdapter = CommonUtils.createArrayAdapter(view.getContext(), ExamContent.examModes);
        final TextView modeDescView = (TextView) view.findViewById(R.id.exam_mode_type_desc);
        final Spinner examModeSpinner = (Spinner) view.findViewById(R.id.exam_mode_spinner);
        examModeSpinner.setAdapter(modeAdapter);
        final View timeLayer = view.findViewById(R.id.time_layer);
        
        // Review time selection
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.total_time_picker);
        // The 24-hour view gives hours from 0 to 23, so the picker reads as an exam length.
        timePicker.setIs24HourView(true);
        
        // Only the first two parts are used, as hours and minutes. On API 23 and later setHour and
        // setMinute are used, and older devices get the older setters.
        int[] examTimeParts = SpeechTimeUtils.parseTimeToHms(setup.examTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(examTimeParts[0]);
            timePicker.setMinute(examTimeParts[1]);
        }
        else {
            timePicker.setCurrentHour(examTimeParts[0]);
            timePicker.setCurrentMinute(examTimeParts[1]);
        }

        // Shuffle settings
        CheckBox shuffleQuestionBox = (CheckBox) view.findViewById(R.id.shuffle_question_box);
        CheckBox shuffleOptionBox = (CheckBox) view.findViewById(R.id.shuffle_option_box);
        
        // The boxes are checked before their listeners are attached, so loading them does not
        // write back to setup.
        shuffleQuestionBox.setChecked(setup.shuffleQuestion);
        shuffleOptionBox.setChecked(setup.shuffleOption);

        // Setup the username spinner
        userNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes an adapter built from userNames, so the list and the
                // adapter must match. This is why the spinner gets a new adapter after a name is
                // added.
                setup.username = AppConfig.userNames.get(position);
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        // Setup :: Add button
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText inputBox = new EditText(getContext());

                // Setup the list of valid characters
                String validCharsRes = getString(R.string.letters);
                // Limits typing to the letters resource in both cases plus the digits resource.
                String validChars = validCharsRes + validCharsRes.toUpperCase()
                        + getString(R.string.digits);
                inputBox.setKeyListener(DigitsKeyListener.getInstance(validChars));

                // Setup the rest
                inputBox.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // Names can be at most 20 characters. The hint's {0} is replaced with 3, the same
                // minimum that is checked when OK is pressed.
                inputBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                inputBox.setHint(getString(R.string.min_user_name_size)
                		.replace("{0}", String.valueOf(3)));

                // Show it up
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(getString(R.string.provide_user_name));
                alert.setView(inputBox);

                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Validate length
                        String name = inputBox.getText().toString().toUpperCase();

                        // A name that is too short shows a toast and is not added.
                        if (name.length() < 3) {
                            Toast.makeText(getContext(), getString(R.string.user_name_length_invalid), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Add the username to the search history
                        AppConfig.addUserName(getContext(), name);
                        // Update the spinner
                        ArrayAdapter<String> newUserNameAdapter = CommonUtils.createListAdapter(getContext(), AppConfig.userNames);
                        // A fresh adapter is built so spinner positions match the updated
                        // userNames list.
                        userNameSpinner.setAdapter(newUserNameAdapter); // set the adapter to provide layout of rows and content

                        userNameSpinner.setSelection(AppConfig.userNames.indexOf(name));
                    }
                });

                alert.setNegativeButton(getString(R.string.cancel), null);
                alert.show();
            }
        });

        // Setup the mode spinner
        examModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes examModes, the array the mode adapter was built from.
                setup.examModeText = ExamContent.examModes[position];

                // Set visibility of time control
                if (setup.examModeText.equals(ExamContent.ExamMode.Study.toString())) {
                    // Study mode has no timer, so the time controls are hidden.
                    timeLayer.setVisibility(View.GONE);
                }
                else {
                    timeLayer.setVisibility(View.VISIBLE);
                }

                // Update the help text
                if (setup.examModeText.equals(ExamContent.ExamMode.Practice.toString())) {
                    modeDescView.setText(R.string.practice_mode_desc);
                }
                else if (setup.examModeText.equals(ExamContent.ExamMode.Study.toString())) {
                    modeDescView.setText(R.string.study_mode_desc);
                }
                else {
                    modeDescView.setText(R.string.mock_mode_desc);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Setup handler for the shuffle question check control
        shuffleQuestionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                setup.shuffleQuestion = value;
            }
        });

        // Setup handler for the shuffle option check control
        shuffleOptionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                setup.shuffleOption = value;
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Check that time period is not 0
                if (hour + minute == 0) {
                    // Since neither value can be negative, this case means exactly 00:00.
                    // setup.examTime keeps its previous value.
                    Toast.makeText(view.getContext(), getString(R.string.time_cant_be_zero), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Update the exam time specification
                    setup.examTime = SpeechTimeUtils.formatClock((hour * 60 * 60) + (minute * 60));
                }
            }
        });
        
        // Update the current selection
        examModeSpinner.setSelection(setup.getExamModeIndex());
        // indexOf returns -1 when the stored username is not in the list, and Math.max turns that
        // into the first entry.
        userNameSpinner.setSelection(Math.max(0, AppConfig.userNames.indexOf(setup.username)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam_settings, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }
}
