package com.gallatec.qualera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileHelper;
import com.qualera.gen.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static String usageKey = "usage_profile";
    private static final int PICK_PHOTO = 1;

    EditText surnameEdit;
    EditText otherNameEdit;
    EditText mobileEdit;
    Spinner stateSpinner;
    ImageView photoView;
    List<String> states;

    private File getPhotoFile() {
        return FileHelper.createFile(this, getString(R.string.photo_file_name));
    }

    private void showPhoto() {
        File photoFile = getPhotoFile();
        if (photoFile.length() > 0)
            photoView.setImageBitmap(ImageLoader.decodeFile(photoFile));
    }

    /**
     * Copies the picked image into the photo file that the leaderboard shows.
     */
    private void savePhoto(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(getPhotoFile());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    private void saveProfile() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.saveSurname(surnameEdit.getText().toString().trim());
        appPrefs.saveOtherName(otherNameEdit.getText().toString().trim());
        int stateIndex = stateSpinner.getSelectedItemPosition();
        appPrefs.saveState(stateIndex > 0 ? states.get(stateIndex) : "");
        appPrefs.saveMobileNumber(mobileEdit.getText().toString().trim());
        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_LONG).show();
        finish();
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static void recordUsage() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.saveCounter(usageKey, 1, true);
    }

    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            saveProfile();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            savePhoto(data.getData());
            showPhoto();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar(getString(R.string.profile_name));

        surnameEdit = (EditText) findViewById(R.id.surname_edit);
        otherNameEdit = (EditText) findViewById(R.id.other_name_edit);
        mobileEdit = (EditText) findViewById(R.id.phone_number_edit);
        stateSpinner = (Spinner) findViewById(R.id.states);
        photoView = (ImageView) findViewById(R.id.user_photo_box);

        // As in the sales point dialog, index 0 is a placeholder that stands for no state.
        String[] items = ("-Your State-," + getString(R.string.nigeria_states)).split(",");
        states = Arrays.asList(items);
        stateSpinner.setAdapter(CommonUtils.createArrayAdapter(this, items));

        AppPrefs appPrefs = AppPrefs.getInstance();
        surnameEdit.setText(appPrefs.getSurname());
        otherNameEdit.setText(appPrefs.getOtherName());
        mobileEdit.setText(appPrefs.getMobileNumber());
        stateSpinner.setSelection(Math.max(0, states.indexOf(appPrefs.getState())));
        showPhoto();

        photoView.setOnClickListener(this);
        findViewById(R.id.photo_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        ProfileActivity.recordUsage();
    }
}
