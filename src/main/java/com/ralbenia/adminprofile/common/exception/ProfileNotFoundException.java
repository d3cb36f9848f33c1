package com.ralbenia.adminprofile.common.exception;

/**
 * Использовать в случае когда необходимо обработать исключение запроса
 * несуществующего(отсутствующего) профиля в ядре процессинга по ключу
 */
public class ProfileNotFoundException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public ProfileNotFoundException(String msg) {
        super(msg);
    }

    public ProfileNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
