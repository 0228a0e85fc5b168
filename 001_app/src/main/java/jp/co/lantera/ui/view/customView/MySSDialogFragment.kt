/*
 * A dialog that lists stations for choosing a My SS, sharing MySSDialogViewModel with the parent
 * fragment. onCreateView inflates the view and onViewCreated wires it. The close button, station
 * taps, evveFenButton and view-model output all go through FragmentCallbacks instances built with
 * the indexes 0 to 4. Station data arrives as a flow collected while the view is at least STARTED,
 * and the result LiveData is forwarded separately. hideLoading closes a loading dialog found by
 * its tag and then closes this dialog.
 */
package jp.co.lantera.ui.view.customView

import app.engagement.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.coupon2.FavoriteFlagProvider
import app.coupon2.FragmentCallbacks
import app.coupon2.StoreListAdapter
import app.image.setOnSingleClickListener
import app.ui.binding.DialogFavoriteStationBinding
import app.webview.ViewModelFragment
import app.webview.LoadingDialog
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.MySSDialogViewModel
import kotlinx.coroutines.launch

/**
 * My スタンド選択ダイアログ
 */
class MySSDialogFragment : ViewModelFragment() {

    /** SS 検索ボタンを押した場合のコールバック */
    var selectionCallback: (() -> Any)? = null
    private lateinit var binding: DialogFavoriteStationBinding
    /**
     * Public and assigned in onViewCreated. Because it is lateinit, reading it before then throws.
     */
    lateinit var adapter: StoreListAdapter

    // SS を選んで閉じる時のコールバック（選んだ SS コード）
    var dismissCallback: ((String) -> Unit)? = null

    // お気に入り店舗のお知らせから開いたか（引数 isFavoriteStoresNotification）
    val lazyAdapter = lazy { FavoriteFlagProvider(this, 0)() as Boolean }

    /**
     * Kept as the Lazy from viewModels and reused below as the delegate of dialogViewModel, so
     * both names resolve to one instance owned by the parent fragment.
     */
    val viewModel = viewModels<MySSDialogViewModel>(
        ownerProducer = { requireParentFragment() }
    )
    private val dialogViewModel: MySSDialogViewModel by viewModel

    override fun viewModel(): BaseViewModel = dialogViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFavoriteStationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after the dialog window exists. The window takes the full width, gets
        // its height from the content, and has a transparent background so only the layout's own
        // drawing shows.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.screenView("SSSENTAKU_MODAL")

        binding.closeButton.setOnSingleClickListener { FragmentCallbacks(this, 0)(it) }
        // A tapped station goes to FragmentCallbacks 1: handed back through dismissCallback, or
        // registered as My SS first (its code then comes back through result).
        adapter = StoreListAdapter(emptyList(), FragmentCallbacks(this, 1))
        binding.storeList.layoutManager = LinearLayoutManager(requireContext())
        binding.storeList.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            // The block restarts each time the view reaches STARTED and is cancelled when it
            // stops. fetchData therefore runs again on every return, and collection never outlives
            // the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                dialogViewModel.fetchData()
                dialogViewModel.storeData.collect { stations ->
                    FragmentCallbacks(this@MySSDialogFragment, 2)(stations)
                }
            }
        }

        // result is LiveData, so it is observed on the view lifecycle rather than inside the
        // repeating coroutine.
        dialogViewModel.result.observe(viewLifecycleOwner, Observer { FragmentCallbacks(this, 3)(it) })

        // Defaults to true when the key is absent. requireArguments throws if the dialog was
        // created without an arguments bundle.
        val isShowEvveFen = requireArguments().getBoolean("isShowEvveFen", true)
        if (isShowEvveFen) {
            // SS 検索ボタンを表示する
            binding.evveFenButton.visibility = View.VISIBLE
        } else {
            // SS 検索ボタンを表示しない
            binding.evveFenButton.visibility = View.GONE
        }
        binding.evveFenButton.setOnSingleClickListener { FragmentCallbacks(this, 4)(it) }
    }

    /**
     * ローディング終了
     */
    fun hideLoading() {
        // The safe cast yields null when no fragment has this tag or when it is of another type.
        // In that case only this dialog is dismissed.
        val loading = parentFragmentManager.findFragmentByTag("loading") as? LoadingDialog
        loading?.dismiss()
        dismiss()
    }
}
