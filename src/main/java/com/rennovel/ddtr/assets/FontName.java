/*
 * Font presets holding a pixel size and a TrueType file, which Assets.getFont rasterizes on
 * demand.
 */
package com.rennovel.ddtr.assets;

public enum FontName {
  NORMAL_BOLD(28, "gfx/font/Roboto-Bold.ttf"),
  BIG_BOLD(35, "gfx/font/Roboto-Bold.ttf"),
  NORMAL(28, "gfx/font/Roboto-Medium.ttf"),
  ;
  
  public int size;
  public String path;
  
  private FontName(int size,String path) {
    this.size=size;
    this.path=path;
  }
}
