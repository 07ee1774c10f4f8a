/*
 * Background music tracks, each with an asset path and a volume of 1.
 */
package com.rennovel.ddtr.assets;

public enum MusicName {
  CHON_CHU_DE("sound/dem60giay.mp3",1),
  TIME_UP("sound/timeup.mp3",1),
  ;
  
  public String path;
  public float vol=1;
  private MusicName(String path,float vol) {
    this.path=path;
    this.vol=vol;
  }
}
