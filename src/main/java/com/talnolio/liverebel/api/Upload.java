package com.talnolio.liverebel.api;

/**
 * An upload of one archive, sent by execute.
 */
public interface Upload {
  UploadInfo execute() throws DuplicationException;
}
