/*
 * Names the stages a download passes through, including its failure states.
 */
package com.velnofen.pics;

enum DownloadStatus {NotConnected, Connecting, Connected, Downloading, Complete, Error, Canceled, SettingsChanged};
