/*
 * Period unit of a Product's billing plan.
 */
package com.calvivan.service.model.response;

public enum ProductPeriod {
    Weekly,
    Monthly,
    Annual
}
