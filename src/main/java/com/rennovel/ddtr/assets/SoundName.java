/*
 * Maps each sound effect to its asset path and the volume that SoundManager.playSound passes to
 * Sound.play; every entry uses volume 1.
 */
package com.rennovel.ddtr.assets;

public enum SoundName {
  CHON_CHU_DE("sound/chonchude.mp3",1),
  CLICK("sound/click.mp3",1),
  DAT_TIEN("sound/dattien.mp3",1),
  KEO_TIEN("sound/keotien.mp3",1),
  LOSE("sound/thuacuoc.mp3",1),
  WIN("sound/chienthang.mp3",1),
  FALSE("sound/false1.mp3",1),
  TRUE("sound/true1.mp3",1),
  STOP_CLOCK("sound/dungdongho.mp3",1),
  START("sound/khoidong.mp3",1),
  SHOW_SOLUTION("sound/hienchude.mp3",1),
  SHOW_SOLUTION_1("sound/hiendapan1.mp3",1),
  SHOW_SOLUTION_234("sound/liadapan.mp3",1),
  
  /**
   * Question intro clips, numbered 1 to 8, each paired with a second clip whose constant ends in
   * _2.
   */
  INTRO_QUESTION_1("sound/q1.mp3",1),
  INTRO_QUESTION_1_2("sound/q12.mp3",1),
  INTRO_QUESTION_2("sound/q2.mp3",1),
  INTRO_QUESTION_2_2("sound/q22.mp3",1),
  INTRO_QUESTION_3("sound/q3.mp3",1),
  INTRO_QUESTION_3_2("sound/q32.mp3",1),
  INTRO_QUESTION_4("sound/q4.mp3",1),
  INTRO_QUESTION_4_2("sound/q42.mp3",1),
  INTRO_QUESTION_5("sound/q5.mp3",1),
  INTRO_QUESTION_5_2("sound/q52.mp3",1),
  INTRO_QUESTION_6("sound/q6.mp3",1),
  INTRO_QUESTION_6_2("sound/q62.mp3",1),
  INTRO_QUESTION_7("sound/q7.mp3",1),
  INTRO_QUESTION_7_2("sound/q72.mp3",1),
  INTRO_QUESTION_8("sound/q8.mp3",1),
  INTRO_QUESTION_8_2("sound/q82.mp3",1),
  ;
  
  public String path;
  /**
   * The default of 1 is always overwritten by the constructor argument.
   */
  public float vol=1;
  private SoundName(String path,float vol) {
    this.path=path;
    this.vol=vol;
  }
}
