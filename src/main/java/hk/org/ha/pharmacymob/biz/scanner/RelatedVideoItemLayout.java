/*
 * Builds a related-video row whose child layout is inflated in code, not by an XML inflater. The
 * constructor registers this view on its private notifier by briefly making that notifier the
 * current one. create() then calls onFinishInflate, which inflates the item layout into this view
 * once and notifies the binder. onViewChanged then fills nameText, which must happen before
 * setVideoName is used.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import hk.org.ha.pharmacymob.R;

public final class RelatedVideoItemLayout extends RelatedVideoItemView implements HasViews, OnViewChangedListener {
    /**
     * Guards onFinishInflate so that a second call, for example from an XML inflater, does not
     * inflate the child layout into this view again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public RelatedVideoItemLayout(Context context) {
        super(context);
        registerBinder();
    }

    public static RelatedVideoItemView create(Context context) {
        RelatedVideoItemLayout rowView = new RelatedVideoItemLayout(context);
        // A view built with its constructor is not inflated from XML, so the framework never calls
        // onFinishInflate; without this call nameText stays null and setVideoName throws
        // NullPointerException.
        rowView.onFinishInflate();
        return rowView;
    }

    private void registerBinder() {
        // replaceNotifier returns the notifier that was current; restoring it afterwards keeps
        // later registrations by other views off this row's binder.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(binder);
        OnViewChangedNotifier.registerOnViewChangedListener(this); // Register the current RelatedVideoItemLayout
        OnViewChangedNotifier.replaceNotifier(old);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.nameText = finder.internalFindViewById(R.id.relatedVideoText);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.activity_related_video_list_item, this);
            // Must follow the inflate call so that onViewChanged can find relatedVideoText among
            // the new children.
            this.binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
