/*
 * Holds the fields parsed from the version server's reply, plus a plugin-mode switch and a flags
 * word whose download bit setDownloadOnline sets or clears.
 */
package com.teltenor.pay.lib;

/**
 * The version server's answer about the plugin; flags bit 0x1 marks an update as needed, bit 0x2
 * a download from the server rather than the bundled asset.
 */
public class VersionInfo {
   int resultCode;
   int versionCode;
   String url;
   String md5;
   String pluginUrl;
   String pluginMd5;
   boolean pluginSupported;
   String packageName;
   String signature;
   String label;
   /**
    * Starts at 0; setDownloadOnline touches only bit 0x2, so bit 0x1 keeps whatever value other
    * code gave it.
    */
   int flags;
   /**
    * The constructor does not set it, so it stays false until setPluginMode is called.
    */
   private boolean pluginMode;

   public VersionInfo(int resultCode, int versionCode, String url, String md5, String pluginUrl, String pluginMd5, boolean pluginSupported, String packageName, String signature, String label) {
      this.resultCode = resultCode;
      this.versionCode = versionCode;
      this.url = url;
      this.md5 = md5;
      this.pluginUrl = pluginUrl;
      this.pluginMd5 = pluginMd5;
      this.pluginSupported = pluginSupported;
      this.packageName = packageName;
      this.signature = signature;
      this.label = label;
   }

   void setPluginMode(boolean pluginMode) {
      this.pluginMode = pluginMode;
   }

   boolean isPluginMode() {
      return this.pluginMode;
   }

   void setDownloadOnline(boolean online) {
      if(online) {
         this.flags |= 0x2;
      } else {
         // Clears only the download bit; for example, flags 0x3 with online false becomes 0x1.
         this.flags &= ~0x2;
      }
   }
}
