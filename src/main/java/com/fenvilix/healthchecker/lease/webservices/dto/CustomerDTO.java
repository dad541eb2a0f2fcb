package com.fenvilix.healthchecker.lease.webservices.dto;

import java.io.Serializable;

/**
 * The "Customer" object nested in a lease User. No caller reads its fields, so none are mapped.
 */
public class CustomerDTO implements Serializable
{
}
