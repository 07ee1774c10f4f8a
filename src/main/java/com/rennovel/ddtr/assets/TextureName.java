/*
 * Standalone image paths, used as AssetManager keys by Assets.getTexture, which applies linear
 * filtering to each; loadSpriter preloads every entry.
 */
package com.rennovel.ddtr.assets;

public enum TextureName {
  LOADING("gfx/texture/splash.png"),
  BG_QUESTION("gfx/texture/bg_khungcauhoi.png"),
  BG_CHOICE("gfx/texture/board_chude.png"),
  TALBE("gfx/texture/table.png"),
  BG_MENU("gfx/texture/background.jpg"),
  LOGO("gfx/texture/logo.png"),
  POPUP_LOSE("gfx/texture/popup_lose.png"),
  RIGHT("gfx/texture/Dung.png"),
  WRONG("gfx/texture/khong.png"),
  HOPQUA("gfx/texture/hopqua.png"),
  ANHSANG("gfx/texture/as.png"),
  MAIL_BOX("gfx/texture/icon_message.png"),
  NEW_MS("gfx/texture/new_ms.png"),
  MOBIPHONE("gfx/texture/mobifone.jpg"),
  VINAPHONE("gfx/texture/vinaphone.jpg"),
  VIETTEL("gfx/texture/viettel.jpg"),
  ;
  public final String name;
  private TextureName(String name) {
    this.name=name;
  }

}
