/*
 * Binds the pager fragment layout: a header, a title, a tab row with divider, a scroll view and a
 * ViewPager2. bind looks up each child by ID in a fixed order and throws on the first one missing.
 * The header is an included layout, so instead of a plain view it is exposed as a nested
 * ReadidHeaderContainerBinding built from the found view.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelmelin.core.R;
import com.pelmelin.core.components.ReadIDTitleTextView;

import androidx.viewbinding.ViewBindings;

public final class ReadidFragmentBasePagerBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding for the included header; its getRoot is the view found under R.id.header.
   */
  @NonNull
  public final ReadidHeaderContainerBinding header;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final View tabRowDivider;

  @NonNull
  public final ReadIDTitleTextView tvTitle;

  private ReadidFragmentBasePagerBinding(@NonNull RelativeLayout rootView,
      @NonNull ReadidHeaderContainerBinding header, @NonNull ViewPager2 pager,
      @NonNull NestedScrollView scrollView, @NonNull TabLayout tabLayout,
      @NonNull View tabRowDivider, @NonNull ReadIDTitleTextView tvTitle) {
    this.rootView = rootView;
    this.header = header;
    this.pager = pager;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.tabRowDivider = tabRowDivider;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidFragmentBasePagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidFragmentBasePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.readid_fragment_base_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidFragmentBasePagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      // Found as a plain View first so the null check runs before the nested bind, which casts it
      // to FrameLayout and fails with ClassCastException for any other type.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Binding the header here means a bad header view aborts bind before the remaining children
      // are checked.
      ReadidHeaderContainerBinding binding_header = ReadidHeaderContainerBinding.bind(header);

      id = R.id.pager;
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The layout ID uses underscores while the field is camelCase; the error message below
      // reports the layout's resource name.
      id = R.id.tab_row_divider;
      View tabRowDivider = ViewBindings.findChildViewById(rootView, id);
      if (tabRowDivider == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      ReadIDTitleTextView tvTitle =
          (ReadIDTitleTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only at the end, so a missing child is reported before a root of the
      // wrong type would throw.
      return new ReadidFragmentBasePagerBinding((RelativeLayout) rootView, binding_header, pager,
          scrollView, tabLayout, tabRowDivider, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
