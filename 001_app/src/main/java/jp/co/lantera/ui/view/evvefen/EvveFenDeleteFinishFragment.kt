package jp.co.lantera.ui.view.evvefen

import app.evvefen.hilt.HiltEvveFenDeleteFinishFragmentBase

/**
 * Adds nothing to HiltEvveFenDeleteFinishFragmentBase; all behaviour comes from the base class.
 */
class EvveFenDeleteFinishFragment : HiltEvveFenDeleteFinishFragmentBase()
