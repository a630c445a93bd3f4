/*
 * Checked error for folders or files that cannot be created or written.
 */
package com.rallevel.library.http.exception;

/**
 * 文件无法写入存储时抛出
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
