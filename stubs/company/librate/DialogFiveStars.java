// Stand-in for the outside rating library that no registry serves: a dialog where the player gives
// one to five stars. The rating is kept in the "five_stars" preferences, and from then on isRate()
// is true, after a restart too.
package company.librate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class DialogFiveStars extends Dialog {
    private final SharedPreferences preferences;

    public DialogFiveStars(Context context, String message) {
        super(context);
        preferences = context.getSharedPreferences("five_stars", Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        Button rateButton = new Button(context);
        rateButton.setText("OK");
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingBar.getRating() > 0) {
                    preferences.edit().putInt("stars", (int) ratingBar.getRating()).apply();
                    dismiss();
                }
            }
        });
        layout.addView(text);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(rateButton);
        setContentView(layout);
    }

    public boolean isRate() {
        return preferences.getInt("stars", 0) > 0;
    }
}
