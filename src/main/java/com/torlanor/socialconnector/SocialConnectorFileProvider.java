/*
 * Inherits all FileProvider behaviour unchanged under its own class name.
 */
package com.torlanor.socialconnector;

import androidx.core.content.FileProvider;

public class SocialConnectorFileProvider extends FileProvider {
}
