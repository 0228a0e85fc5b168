package jp.co.lantera.ui.view.evvefen

import app.evvefen.hilt.EvveFenDeleteFinishFragmentBase

/**
 * Adds nothing to EvveFenDeleteFinishFragmentBase; all behaviour comes from the base class.
 */
class EvveFenDeleteFinishFragment : EvveFenDeleteFinishFragmentBase()
