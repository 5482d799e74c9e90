package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.FontManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.SpeechManager;
import hk.org.ha.pharmacymob.common.TutorialManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

/**
 * Fills the fields of InstructionsOnLabelActivity and looks up its views. Start this class, not
 * the superclass, so the fields are filled.
 */
public final class InstructionsOnLabelActivity_
    extends InstructionsOnLabelActivity
    implements d.a.a.c.a_2, d.a.a.c.b_2
{

    private final d.a.a.c.c_2 viewInjector = new d.a.a.c.c_2();

    /**
     * Assigns every helper field before super.onCreate, so the superclass's onCreate never sees
     * them null.
     */
    private void initDependencies(Bundle savedInstanceState) {
        d.a.a.c.c_2.a((d.a.a.c.b_2) this);
        highlightDrawable = b.d.e.a_2.c(this, R.drawable.tts_item_pressed);
        densityHelper = AppManager.getInstance(this);
        sessionHelper = PushNotificationManager.getInstance(this);
        networkHelper = WorkstoreHistoryManager.getInstance(this);
        voicePlaybackHelper = SpeechManager.getSpeechSpeed(this);
        fontHelper = FontManager.getInstance(this);
        tutorialOverlay = TutorialManager.getInstance(this);
    }

    @Override
    public <T extends View> T a(int id) {
        // Unchecked cast. A view of another type throws ClassCastException where the result is
        // assigned.
        return ((T)(findViewById(id)));
    }

    @Override
    public void a(d.a.a.c.a_2 views) {
        // initialize runs only after labelContainer is assigned.
        labelContainer=((LinearLayout) views.a(R.id.instructionsOnLabelLayout));
        this.initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous value is put back right after super.onCreate, so the swap covers only
        // dependency setup and the superclass's onCreate.
        d.a.a.c.c_2 previousViewInjector = d.a.a.c.c_2.a(viewInjector);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.c.c_2.a(previousViewInjector);
        // The layout is set last, after every field is assigned.
        setContentView(R.layout.activity_instructions_on_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return ret;
            default:
                ret = super.onOptionsItemSelected(item);
                return ret;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so the views already exist. All three overloads do the
        // same.
        viewInjector.a((d.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.a((d.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.a((d.a.a.c.a_2) this);
    }

}
