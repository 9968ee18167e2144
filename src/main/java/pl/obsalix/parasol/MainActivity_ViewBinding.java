/*
 * Binds MainActivity's view fields and its click and checked-change handlers to the views under a
 * given root, and undoes that binding in unbind. The constructor looks up every view by id, casts
 * it to the field's type where one is declared, and attaches listeners that call straight back
 * into the activity; it then reads three dimension resources into the activity. Views that
 * received a listener are also kept in this object's own fields so unbind can detach them. unbind
 * must run at most once per binding, after which the activity's view fields are null again.
 */
package pl.obsalix.parasol;

import android.content.res.Resources;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each view* field holds a view that had a listener attached, so unbind can remove it;
   * viewRegulations and viewPrivacyPolicy have no matching activity field and exist only for that
   * purpose.
   */
  private View viewLocation;

  private View viewSave;

  private View viewClearSearch;

  private View viewDotsProgress;

  private View viewTimeText;

  private View viewCheckboxNotify;

  private View viewCheckboxNotifyAgainEight;

  private View viewCheckboxNotifyAgainTwelve;

  private View viewPrivacyPolicy;

  private View viewRegulations;

  /**
   * Order matters only in that each lookup reuses the local "view"; every required id must exist
   * under source, or construction stops at the first missing one.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field in that
    // error so a layout mismatch points at the right member.
    target.clockLayout = Utils.findRequiredView(source, R.id.clockLayout, "field 'clockLayout'");
    target.splash = Utils.findRequiredView(source, R.id.splash, "field 'splash'");
    target.searchTextView = Utils.findRequiredViewAsType(source, R.id.searchTextView, "field 'searchTextView'", AutoCompleteTextView.class);
    // Views bound to both a field and a handler are looked up once, then castView checks the type
    // before the field is set, so a wrong widget type in the layout fails here rather than later.
    view = Utils.findRequiredView(source, R.id.location, "field 'location' and method 'onLocationClick'");
    target.location = Utils.castView(view, R.id.location, "field 'location'", ImageView.class);
    viewLocation = view;
    // The debouncing listener ignores repeat clicks arriving in quick succession, so a double tap
    // triggers onLocationClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    target.tipAlpha = Utils.findRequiredView(source, R.id.tipAlpha, "field 'tipAlpha'");
    target.tearsGroup = Utils.findRequiredViewAsType(source, R.id.tearsGroup, "field 'tearsGroup'", LinearLayout.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    // saveButton, clearSearch and the other untyped fields take the plain View with no cast.
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = view;
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearSearch, "field 'clearSearch' and method 'onClearSearchClick'");
    target.clearSearch = view;
    viewClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dotsProgress, "field 'dotsProgress' and method 'onDotsProgressClick'");
    target.dotsProgress = Utils.castView(view, R.id.dotsProgress, "field 'dotsProgress'", TextView.class);
    viewDotsProgress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDotsProgressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeText, "field 'timeTextView' and method 'openTimePicker'");
    target.timeTextView = Utils.castView(view, R.id.timeText, "field 'timeTextView'", TextView.class);
    viewTimeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTimePicker();
      }
    });
    target.notificationInfo = Utils.findRequiredViewAsType(source, R.id.notification_info, "field 'notificationInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkbox_notify, "field 'checkboxNotify' and method 'onCheckedNotify'");
    target.checkboxNotify = Utils.castView(view, R.id.checkbox_notify, "field 'checkboxNotify'", CheckBox.class);
    viewCheckboxNotify = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedNotify(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_notify_again_eight, "field 'checkboxNotifyAgainEight' and method 'onCheckedAfterEight'");
    target.checkboxNotifyAgainEight = Utils.castView(view, R.id.checkbox_notify_again_eight, "field 'checkboxNotifyAgainEight'", CheckBox.class);
    viewCheckboxNotifyAgainEight = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedAfterEight(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_notify_again_twelve, "field 'checkboxNotifyAgainTwelve' and method 'onCheckedAfterTwelve'");
    target.checkboxNotifyAgainTwelve = Utils.castView(view, R.id.checkbox_notify_again_twelve, "field 'checkboxNotifyAgainTwelve'", CheckBox.class);
    viewCheckboxNotifyAgainTwelve = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedAfterTwelve(p1);
      }
    });
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.inner_options_layout, "field 'relativeLayout'", RelativeLayout.class);
    target.daysOfWeekContainer = Utils.findRequiredViewAsType(source, R.id.day_of_week_container, "field 'daysOfWeekContainer'", LinearLayout.class);
    // Only a handler is bound here: the activity has no field for this view, so it is kept solely
    // in viewRegulations for unbind.
    view = Utils.findRequiredView(source, R.id.regulationsTextView, "method 'onRegulationsClick'");
    viewRegulations = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegulationsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyPolicyTextView, "method 'onPrivacyPolicyClick'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClick();
      }
    });
    // getDimensionPixelSize converts each dimension to whole pixels for the current display, so
    // the three values depend on the device the layout is inflated on.
    Resources res = source.getContext().getResources();
    target.cityLayoutInnerPadding = res.getDimensionPixelSize(R.dimen.cityLayoutInnerPadding);
    target.backgroundGradientRadius = res.getDimensionPixelSize(R.dimen.backgroundGradientRadius);
    target.saveGradientRadius = res.getDimensionPixelSize(R.dimen.saveGradientRadius);
  }

  @Override
  public void unbind() {
    // The target is copied and this.target cleared before anything else, so a second unbind call
    // hits the null check and throws instead of repeating the work.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are reset; the three pixel sizes are ints and keep their values after
    // unbind.
    target.clockLayout = null;
    target.splash = null;
    target.searchTextView = null;
    target.location = null;
    target.tipAlpha = null;
    target.tearsGroup = null;
    target.version = null;
    target.content = null;
    target.saveButton = null;
    target.clearSearch = null;
    target.dotsProgress = null;
    target.timeTextView = null;
    target.notificationInfo = null;
    target.checkboxNotify = null;
    target.checkboxNotifyAgainEight = null;
    target.checkboxNotifyAgainTwelve = null;
    target.relativeLayout = null;
    target.daysOfWeekContainer = null;

    // The anonymous listeners captured the constructor's target parameter, not this.target, so the
    // activity stays reachable through each view until its listener is removed here.
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewClearSearch.setOnClickListener(null);
    viewClearSearch = null;
    viewDotsProgress.setOnClickListener(null);
    viewDotsProgress = null;
    viewTimeText.setOnClickListener(null);
    viewTimeText = null;
    ((CompoundButton) viewCheckboxNotify).setOnCheckedChangeListener(null);
    viewCheckboxNotify = null;
    ((CompoundButton) viewCheckboxNotifyAgainEight).setOnCheckedChangeListener(null);
    viewCheckboxNotifyAgainEight = null;
    ((CompoundButton) viewCheckboxNotifyAgainTwelve).setOnCheckedChangeListener(null);
    viewCheckboxNotifyAgainTwelve = null;
    viewRegulations.setOnClickListener(null);
    viewRegulations = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
