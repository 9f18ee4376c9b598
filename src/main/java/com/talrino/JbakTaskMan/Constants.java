/*
 * Final class that declares no members.
 */
package com.talrino.JbakTaskMan;

public final class Constants
{
}
