package net.selnelix.libblip

/** What a file is, for its icon and for how the gallery shows it. */
enum class FileType {
  PHOTO,
  RAW_PHOTO,
  VIDEO,
  AUDIO,
  PDF,
  DOCUMENT,
  SPREADSHEET,
  PRESENTATION,
  TEXT,
  ARCHIVE,
  DISK_IMAGE,
  BINARY,
  UNKNOWN;

  companion object
}
