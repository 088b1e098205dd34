// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): a component's parent container.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
