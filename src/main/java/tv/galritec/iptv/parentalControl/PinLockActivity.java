/*
 * Passcode screen driven by submit. setupMode is fixed in onCreate from whether a hash is stored,
 * and firstEntry holds the first of the two set-up entries. Both the keyboard's Done action and
 * the OK button call submit. It checks or saves through ParentalControlManager and either finishes
 * with RESULT_OK or clears the field for another try. The dots follow the text length through a
 * TextWatcher.
 */
package tv.galritec.iptv.parentalControl;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratix.pinlock.components.Dot;

import tv.galritec.iptv.R;

/**
 * Passcode screen. Without a stored passcode it sets one up (entered twice); otherwise it checks
 * the one entered. RESULT_OK on success; leaving with back gives RESULT_CANCELED. A wrong
 * passcode shows PARENTAL_CONTROL_WRONG_PATTERN and lets the user try again.
 */
public class PinLockActivity extends AppCompatActivity {

    /**
     * Minimum length submit accepts and the number of dots drawn. submit itself does not reject
     * longer input.
     */
    public static final int PIN_LENGTH = 4;

    private TextView pinMessage;
    private LinearLayout pinDots;
    private EditText pinInput;

    /**
     * Read once in onCreate; it never changes while the screen is open, because a successful save
     * finishes the activity.
     */
    private boolean setupMode;
    /**
     * Null until the first set-up entry. It is reset to null after a mismatch or a failed save, so
     * set-up starts over from the first entry.
     */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock);

        pinMessage = findViewById(R.id.pinMessage);
        pinDots = findViewById(R.id.pinDots);
        pinInput = findViewById(R.id.pinInput);
        Button pinOk = findViewById(R.id.pinOk);

        // A missing hash means no passcode exists yet, so the screen asks for a new one.
        setupMode = ParentalControlManager.getPasscodeHash(this) == null;
        pinMessage.setText(setupMode ? R.string.pinlock_new_passcode : R.string.pinlock_enter_passcode);

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when submit clears the field, which resets every dot to empty.
                updateDots(s.length());
            }
        });
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits; returning false for other actions leaves them to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        pinOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Draws the empty dots before anything is typed.
        updateDots(0);
    }

    private void submit() {
        String code = pinInput.getText().toString();
        // Short input is ignored silently: the message and the field stay as they are.
        if (code.length() < PIN_LENGTH)
            return;

        if (!setupMode) {
            // A wrong passcode keeps the screen open and clears the field; there is no limit on
            // retries.
            if (ParentalControlManager.validatePasscode(this, code)) {
                setResult(RESULT_OK);
                finish();
            } else {
                pinMessage.setText(R.string.PARENTAL_CONTROL_WRONG_PATTERN);
                pinInput.setText("");
            }
            return;
        }

        // First set-up entry: kept, then the user is asked to type it again.
        if (firstEntry == null) {
            firstEntry = code;
            pinMessage.setText(R.string.pinlock_confirm_passcode);
            pinInput.setText("");
        } else if (firstEntry.equals(code)) {
            try {
                ParentalControlManager.savePasscode(this, code);
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                // A failed save discards the first entry, so the user has to enter the passcode
                // twice again.
                firstEntry = null;
                pinMessage.setText(R.string.SOMETHING_WENT_WRONG);
                pinInput.setText("");
            }
        } else {
            // On a mismatch both entries are dropped and set-up restarts from the first.
            firstEntry = null;
            pinMessage.setText(R.string.pinlock_passcode_mismatch);
            pinInput.setText("");
        }
    }

    /**
     * One Dot per passcode digit, filled for each digit entered so far.
     */
    private void updateDots(int entered) {
        // All dots are rebuilt on every change rather than toggled in place.
        pinDots.removeAllViews();
        // The pin-lock library's PinLock attributes are resolved against this activity's theme.
        // They are recycled in finally because TypedArray instances are pooled.
        TypedArray attributes = obtainStyledAttributes(com.garratix.pinlock.R.styleable.PinLock);
        try {
            for (int i = 0; i < PIN_LENGTH; i++) {
                // A dot is filled while its index is below the count: 2 entered fills dots 0 and 1
                // and leaves 2 and 3 empty. Any count of 4 or more fills all of them.
                pinDots.addView(new Dot(this, attributes, i < entered));
            }
        } finally {
            attributes.recycle();
        }
    }
}
