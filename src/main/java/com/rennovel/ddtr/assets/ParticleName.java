/*
 * Particle effect files for Assets.getParticleEffect, whose images come from the PARTICLE atlas.
 */
package com.rennovel.ddtr.assets;

public enum ParticleName {
  WIN("gfx/particle/win"),
  LEVELUP("gfx/particle/levelup"),
  ;
  
  String effectFilePath;
  
  private ParticleName(String effectFilePath) {
    this.effectFilePath=effectFilePath;
  }
}
