package com.dallavio.net.libs.hikari;

import java.sql.SQLException;

/** Allows application code to override default connection eviction behavior. */
public interface SQLExceptionOverride {
  /** The decision after examining the exception. */
  enum Override {
    /** Instructs the pool to continue with default behavior and evict the connection. */
    CONTINUE_EVICT,

    /** Instructs the pool to forgo evicting the connection when it normally would. */
    DO_NOT_EVICT
  }

  /**
   * Examine the SQLException and indicate whether the connection should be evicted.
   *
   * @param sqlException the exception
   * @return either CONTINUE_EVICT or DO_NOT_EVICT
   */
  default Override adjudicate(final SQLException sqlException) {
    // Default keeps the pool's normal behavior, so implementations need to override this only for
    // exceptions where the connection should stay.
    return Override.CONTINUE_EVICT;
  }
}
