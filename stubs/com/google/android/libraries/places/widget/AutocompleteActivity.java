/*
 * Stand-in for the Places client's autocomplete screen (see Places): the user types a place's name,
 * latitude and longitude. OK returns RESULT_OK with that place, or RESULT_ERROR with a Status when
 * the coordinates don't parse; back returns RESULT_CANCELED.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = field("Place name", InputType.TYPE_CLASS_TEXT);
        EditText latitude = field("Latitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        EditText longitude = field("Longitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        Button ok = new Button(this);
        ok.setText("OK");
        layout.addView(name);
        layout.addView(latitude);
        layout.addView(longitude);
        layout.addView(ok);
        setContentView(layout);

        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            // Any typed numbers are returned, with no range check or lookup. The Places screen, by
            // contrast, returns only a place picked from its search results.
            try {
                data.putExtra(Autocomplete.EXTRA_LAT, Double.parseDouble(latitude.getText().toString().trim()));
                data.putExtra(Autocomplete.EXTRA_LNG, Double.parseDouble(longitude.getText().toString().trim()));
                data.putExtra(Autocomplete.EXTRA_NAME, name.getText().toString().trim());
                setResult(RESULT_OK, data);
            } catch (NumberFormatException e) {
                data.putExtra(Autocomplete.EXTRA_STATUS,
                        new Status(CommonStatusCodes.ERROR, "Latitude and longitude must be numbers"));
                setResult(RESULT_ERROR, data);
            }
            finish();
        });
    }

    private EditText field(String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        return editText;
    }
}
