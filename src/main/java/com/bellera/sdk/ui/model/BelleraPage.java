/*
 * Names the three pages of the SDK flow; BelleraScreen writes one of them into the view model's
 * currentPageState when the matching screen reports being shown.
 */
package com.bellera.sdk.ui.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum BelleraPage {
   INSTRUCTIONS,
   CAMERA_PERMISSION,
   VIDEO_CAPTURE;

   private static final EnumEntries<BelleraPage> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static final BelleraPage[] $values() {
      return new BelleraPage[]{INSTRUCTIONS, CAMERA_PERMISSION, VIDEO_CAPTURE};
   }

   public static EnumEntries<BelleraPage> getEntries() {
      return $ENTRIES;
   }
}
